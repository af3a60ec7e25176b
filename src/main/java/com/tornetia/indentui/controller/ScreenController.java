package com.tornetia.indentui.controller;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The screen controller.
 */
public class ScreenController {
  private static Logger LOGGER = LoggerFactory.getLogger(ScreenController.class);

  /**
   * Static state set by the constructor. Until it runs, activate fails inside its try and only
   * logs.
   */
  private static Scene main;
  private static ConfigurableApplicationContext applicationContext;

  /**
   * The constructor.
   */
  public ScreenController(Scene main, ConfigurableApplicationContext applicationContext) throws IOException {
    ScreenController.main = main;
    ScreenController.applicationContext = applicationContext;
  }

  /**
   * Activate the screen.
   */
  public static void activate(IndentScene scene) {
    // Errors are logged, not thrown, and the previous root stays on screen.
    try {
      LOGGER.info(scene.name());
      main.setRoot(scene.getPane());
    } catch (Exception e) {
      LOGGER.error("activate", e);
    }
  }

  /**
   * The enum Indent scene.
   */
  public enum IndentScene {
    PRODUCTS("/view/ProductsView.fxml"),
    WEIGHT("/view/WeightView.fxml"),
    ITEM("/view/ItemView.fxml");

    /**
     * resource - FXML view file name.
     */
    private final String resource;

    /**
     * The constructor.
     *
     * @param resource name of the FXML view file
     */
    IndentScene(String resource) {
      this.resource = resource;
    }

    /**
     * Gets the pane from FXML file.
     *
     * @return the pane
     */
    public Pane getPane() throws IOException {
      // Nothing is cached: each call loads a fresh view and runs its controller's initialize
      // again.
      FXMLLoader loader = new FXMLLoader(getClass().getResource(resource));
      // Controllers come from the Spring context, so their @Autowired fields are filled and
      // singleton controllers are shared with other beans.
      loader.setControllerFactory(applicationContext::getBean);

      return loader.load();
    }
  }
}
