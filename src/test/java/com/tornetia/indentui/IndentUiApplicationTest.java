/*
 * Boots the application as a launcher would, calling init on the test thread and then start on the
 * FX thread with a fresh stage. It checks that the window title comes from the
 * spring.application.ui.title property and that the weight screen's product combo box is in the
 * scene.
 */
package com.tornetia.indentui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class IndentUiApplicationTest extends StationTest {

  @Test
  void startsOnTheWeightScreenTitledFromTheSettings() throws Exception {
    IndentUiApplication application = new IndentUiApplication();
    application.init();
    Stage stage = fx(() -> {
      Stage primaryStage = new Stage();
      application.start(primaryStage);
      return primaryStage;
    });
    try {
      // The expected title is read from the same Spring environment, so the test holds for any
      // configured value.
      assertEquals(context.getEnvironment().getProperty("spring.application.ui.title"), fx(stage::getTitle));
      assertNotNull(fx(() -> stage.getScene().lookup("#productComboBox")));
    } finally {
      // leaves the weight screen as the user does, which stops the scale reader
      fx(() -> ((Button) stage.getScene().lookup("#settingsButton")).fire());
      fx(stage::close);
    }
  }
}
