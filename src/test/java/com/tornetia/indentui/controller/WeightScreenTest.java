/*
 * Drives the weight screen: the product combo box, a weight field fed by the scale reader, manual
 * and automatic printing, the label check boxes bound to PrinterSettings, the date format field
 * and the info dialog. Each test stores Siers and Maize, sets the scale load to zero and shows the
 * screen; afterwards the settings button leaves the screen so the scale reader stops. Tests that
 * change the load or a setting restore it in finally blocks, since the context and the load file
 * are shared with later tests.
 */
package com.tornetia.indentui.controller;

import static com.tornetia.indentui.service.ProductServiceTest.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornetia.indentui.StationTest;
import com.tornetia.indentui.config.PrinterSettings;
import com.tornetia.indentui.model.Product;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class WeightScreenTest extends StationTest {

  @Autowired
  private PrinterSettings printerSettings;

  private ComboBox<Product> productComboBox;
  private TextField weightTextField;
  private Button printButton;

  @BeforeEach
  void showWeightScreen() throws Exception {
    storeOnly("Siers", "Maize");
    // The scale reads zero before the screen starts reading it.
    load("0");
    show(ScreenController.IndentScene.WEIGHT);
    productComboBox = node("productComboBox");
    weightTextField = node("weightTextField");
    printButton = node("printButton");
  }

  @AfterEach
  void leaveWeightScreen() {
    // as the user leaves it, which stops the scale reader
    if (node("settingsButton") != null) {
      fire("settingsButton");
    }
  }

  /** Sets the load on the stand-in scale (stubs/scale.sh). */
  private static void load(String kilograms) throws Exception {
    // The load file comes from the SCALE_LOAD environment variable, else /tmp/scale-load, and is
    // overwritten on every call.
    Files.writeString(Path.of(System.getenv().getOrDefault("SCALE_LOAD", "/tmp/scale-load")), kilograms);
  }

  private void print(String product, String weight) {
    fx(() -> {
      // Types into the combo box's editor rather than selecting an item, as a user typing a name
      // would.
      productComboBox.getEditor().setText(product);
      weightTextField.setText(weight);
      printButton.fire();
    });
  }

  @Test
  void printMarksAnEmptyOrUnknownEntryRed() {
    Label productLabel = node("productLabel");
    Label weightLabel = node("weightLabel");

    print("", "1.5");
    assertEquals(Color.RED, fx(productLabel::getTextFill));

    print("Siers", "");
    // The product label turns back to black once a known name is entered, while the empty weight
    // marks its own label red.
    assertEquals(Color.BLACK, fx(productLabel::getTextFill));
    assertEquals(Color.RED, fx(weightLabel::getTextFill));

    // "Sier" is only part of "Siers", so a name must match a product exactly to print.
    print("Sier", "1.5");
    assertEquals(Color.RED, fx(productLabel::getTextFill));
  }

  @Test
  void typingInTheProductBoxFiltersIt() {
    fx(() -> productComboBox.getEditor().setText("AI"));
    // Here the combo box reacts to KEY_PRESSED; "AI" matches Maize regardless of case.
    key(productComboBox.getEditor(), KeyEvent.KEY_PRESSED);

    assertEquals(List.of("Maize"), fx(() -> names(productComboBox.getItems())));
  }

  @Test
  void scaleReadingsAndTypedWeightsFillTheWeightField() throws Exception {
    try {
      load("1.25");
      // Readings are shown with three decimals: 1.25 becomes "1.250", 0.5 becomes "0.500".
      await(() -> "1.250".equals(weightTextField.getText()));
      load("0.5");
      await(() -> "0.500".equals(weightTextField.getText()));
    } finally {
      load("0");
    }

    assertEquals("12.5", fx(() -> {
      weightTextField.setText("12.5");
      // The field refuses "12.5x" and keeps the last valid text, "12.5".
      weightTextField.setText("12.5x");
      return weightTextField.getText();
    }));
  }

  @Test
  void autoPrintPrintsOneLabelForASteadyReading() throws Exception {
    // A first reading shows the scale reader is running before auto print is turned on.
    await(() -> "0.000".equals(weightTextField.getText()));
    Label productLabel = node("productLabel");
    List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
    // Records, for each change of the product label's colour, whether it came on the FX thread.
    fx(() -> productLabel.textFillProperty().addListener((property, was, is) -> onFxThread.add(Platform.isFxApplicationThread())));
    fx(((CheckBox) node("autoPrintCheckBox"))::fire);
    // Auto print disables the manual print button.
    assertTrue(fx(printButton::isDisable));

    Set<Path> before = labels();
    try {
      // no product chosen yet: the steady reading marks it red, from the thread that owns the screen
      load("0.25");
      await(() -> Color.RED.equals(productLabel.getTextFill()));
      // Set.of(true) holds only when at least one change was recorded and every one came from the
      // FX thread.
      assertEquals(Set.of(true), Set.copyOf(onFxThread));

      fx(() -> productComboBox.getEditor().setText("Siers"));
      load("0.75");
      String label = newLabel(before);
      assertTrue(label.contains("Siers") && label.contains("Neto svars: 0.75"), label);
      // After 2.5 seconds there is still exactly one new file, so a steady reading is printed
      // once, not again on each reading.
      Thread.sleep(2500);
      assertEquals(before.size() + 1, labels().size());
    } finally {
      load("0");
    }
  }

  @Test
  void labelCheckBoxesChangeTheSettings() {
    // Map.of iterates in no fixed order, which is fine since each check box is toggled off and
    // back on by itself.
    Map<String, Supplier<Boolean>> settings = Map.of(
        "nameCheckBox", printerSettings::getPrintName,
        "descriptionCheckBox", printerSettings::getPrintDescription,
        "temperatureCheckBox", printerSettings::getPrintTemperature,
        "fromCheckBox", printerSettings::getPrintFrom,
        "toCheckBox", printerSettings::getPrintTo,
        "weightPriceCheckBox", printerSettings::getPrintWeightPrice,
        "weightCheckBox", printerSettings::getPrintWeight,
        "priceCheckBox", printerSettings::getPrintPrice);
    settings.forEach((id, setting) -> {
      CheckBox checkBox = node(id);
      fx(checkBox::fire);
      // Each setting is assumed to start true and to change as soon as the check box fires.
      assertEquals(false, setting.get(), id);
      fx(checkBox::fire);
      assertEquals(true, setting.get(), id);
    });
  }

  @Test
  void dateFormatShowsTodayOrKeepsTheOldPattern() {
    TextField dateFormatTextField = node("dateFormatTextField");
    Label dateFormatLabel = node("dateFormatLabel");
    String pattern = printerSettings.getDateTimePattern();
    try {
      fx(() -> dateFormatTextField.setText("dd.MM.yyyyb"));
      key(dateFormatTextField, KeyEvent.KEY_TYPED);
      // A pattern that cannot be used shows this message and leaves the stored pattern unchanged.
      assertEquals("Slikts datuma formāts", fx(dateFormatLabel::getText));
      assertEquals(pattern, printerSettings.getDateTimePattern());

      fx(() -> dateFormatTextField.setText("yyyy-MM-dd"));
      key(dateFormatTextField, KeyEvent.KEY_TYPED);
      // For "yyyy-MM-dd" today's date matches LocalDate.toString, which uses the same ISO form.
      assertEquals(LocalDate.now().toString(), fx(dateFormatLabel::getText));
      assertEquals("yyyy-MM-dd", printerSettings.getDateTimePattern());
    } finally {
      printerSettings.setDateTimePattern(pattern);
    }
  }

  @Test
  void infoOpensAModalDialog() {
    fire("rightsButton");
    // The dialog is found among all open windows by its title.
    Stage dialog = fx(() -> (Stage) Window.getWindows().stream()
        .filter(window -> "Info".equals(((Stage) window).getTitle())).findFirst().orElseThrow());
    try {
      assertEquals(Modality.APPLICATION_MODAL, dialog.getModality());
      // Owned by the main stage, so it blocks the weight screen while open.
      assertSame(printButton.getScene().getWindow(), dialog.getOwner());
    } finally {
      fx(dialog::close);
    }
  }

  @Test
  void settingsButtonOpensTheProductsScreen() {
    fire("settingsButton");

    assertNotNull(node("productListView"));
  }
}
