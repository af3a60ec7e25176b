/*
 * Boots the desktop program. JavaFX calls init, which shows a transparent Swing splash holding an
 * animated image, starts the Spring context, injects this instance's settings, and then queues the
 * splash for disposal. start registers the icon font, hands the scene and context to
 * ScreenController, and shows the weight screen in a maximized window. stop closes the context,
 * halts port reading and ends the JVM. The context field links these three callbacks, so start and
 * stop rely on init having run first.
 */
package com.tornetia.indentui;

import com.tornetia.indentui.controller.ScreenController;
import com.tornetia.indentui.service.PortReader;

import java.awt.Color;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.javafx.IconFontFX;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The type Indent ui application.
 */
@SpringBootApplication
public class IndentUiApplication extends Application {
  private static Logger LOGGER = LoggerFactory.getLogger(IndentUiApplication.class);

  /**
   * Stays null until init's autowireBean call; start reads it for the window title.
   */
  @Value("${spring.application.ui.title}")
  private String applicationTitle;

  /**
   * Created in init, passed to ScreenController in start so the FXML controllers come from it, and
   * closed in stop.
   */
  private ConfigurableApplicationContext applicationContext;

  /**
   * The entry point of application.
   *
   * @param args the input arguments
   */
  public static void main(String[] args) {
    // Blocks until the JavaFX runtime exits; JavaFX builds its own instance of this class and
    // calls init, start and stop on it.
    launch(args);
  }

  @Override
  public void init() {
    // Shown before Spring starts, so something is on screen while the context loads.
    JFrame loadingWindow = getLoadingWindow();

    applicationContext =
        new SpringApplicationBuilder(IndentUiApplication.class)
            .run();
    // JavaFX runs this instance, not the bean Spring made, so its settings are filled here.
    applicationContext.getAutowireCapableBeanFactory().autowireBean(this);

    // Queued on the JavaFX thread rather than disposed at once from init's launcher thread.
    Platform.runLater(() -> loadingWindow.dispose());
  }

  /**
   * Creates the loading window.
   */
  public JFrame getLoadingWindow() {
    JFrame loadingFrame = new JFrame();
    URL url = getClass().getResource("/images/loading.gif");
    Icon icon = new ImageIcon(url);
    JLabel label = new JLabel(icon);
    loadingFrame.setIconImage(
        new ImageIcon(getClass().getResource("/images/logo.png")).getImage()
    );
    loadingFrame.setUndecorated(true);
    // Alpha 0 lets only the image show. Swing refuses a translucent background on a decorated
    // frame, so setUndecorated must come first.
    loadingFrame.setBackground(new Color(0.0F, 0.0F, 0.0F, 0.0F));
    loadingFrame.getContentPane().add(label);
    loadingFrame.pack();
    // Null centres the frame on the screen.
    loadingFrame.setLocationRelativeTo(null);
    loadingFrame.setVisible(true);
    return loadingFrame;
  }

  @Override
  public void start(Stage primaryStage) {
    LOGGER.info("start");
    // Must run before any screen loads, because controllers build FontAwesome IconNode graphics in
    // their initialize.
    IconFontFX.register(FontAwesome.getIconFont());

    try {
      // The empty Group is only a placeholder; activate replaces the scene's root with the loaded
      // view.
      Group root = new Group();
      Scene scene = new Scene(root);

      // The constructor stores the scene and context in static fields that activate and the view
      // loader read, so it must come before the first activate.
      new ScreenController(scene, applicationContext);

      primaryStage.setScene(scene);
      ScreenController.activate(ScreenController.IndentScene.WEIGHT);
    } catch (Exception e) {
      // A failed view load is logged, and the window is still shown with whatever root the scene
      // holds.
      LOGGER.error("problem with start", e);
    }

    primaryStage.getIcons().add(new Image("/images/logo.png"));

    primaryStage.setWidth(500);
    primaryStage.setHeight(350);
    primaryStage.setTitle(applicationTitle);
    // Maximizing takes over when the window is shown; 500 by 350 is the size when it is restored.
    primaryStage.setMaximized(true);

    primaryStage.show();
    // Switching always-on-top on and then off raises the window to the front once without pinning
    // it there.
    primaryStage.setAlwaysOnTop(true);
    primaryStage.setAlwaysOnTop(false);
  }

  @Override
  public void stop() {
    LOGGER.info("stop");
    // The context is closed before port reading stops. System.exit then ends the JVM even if other
    // threads are still running.
    applicationContext.close();
    // Stops port reading
    PortReader.stopExecution();
    Platform.exit();
    System.exit(0);
  }

}
