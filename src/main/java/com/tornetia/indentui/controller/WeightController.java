/*
 * Runs the weighing screen, where a scale reading and a chosen product are printed as a label.
 * During initialization a background reader feeds scale messages into the weight field, and a
 * one-second timer can trigger automatic printing once readings settle. The product box filters
 * its items as the user types. The checkboxes and date pattern field are loaded from
 * printerSettings and write each change straight back to it. Printing validates both inputs,
 * resolves the product by exact name and sends it to the printing service on a separate thread,
 * reporting the outcome on the print button.
 */
package com.tornetia.indentui.controller;

import com.tornetia.indentui.config.PrinterSettings;
import com.tornetia.indentui.model.Product;
import com.tornetia.indentui.service.PortReader;
import com.tornetia.indentui.service.PrintingService;
import com.tornetia.indentui.service.ProductService;

import java.awt.Desktop;
import java.awt.print.PrinterException;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class WeightController {

    /**
     * Shared by the date-pattern, scene-change and printing error paths.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(WeightController.class);

    @Autowired
    private PrinterSettings printerSettings;
    @Autowired
    private PrintingService printingService;
    @Autowired
    private ProductService productService;

    @FXML
    private TextField weightTextField;
    @FXML
    private Label productLabel;
    @FXML
    private Label weightLabel;
    @FXML
    private ComboBox<Product> productComboBox;
    @FXML
    private CheckBox autoPrintCheckBox;
    @FXML
    private CheckBox nameCheckBox;
    @FXML
    private CheckBox descriptionCheckBox;
    @FXML
    private CheckBox temperatureCheckBox;
    @FXML
    private CheckBox fromCheckBox;
    @FXML
    private CheckBox toCheckBox;
    @FXML
    private CheckBox weightPriceCheckBox;
    @FXML
    private CheckBox weightCheckBox;
    @FXML
    private CheckBox priceCheckBox;
    @FXML
    private TextField dateFormatTextField;
    @FXML
    private Label dateFormatLabel;
    @FXML
    private Button printButton;
    @FXML
    private Button rightsButton;
    @FXML
    private Button settingsButton;

    /**
     * Wraps all products from productService; its predicate is replaced on each key press in the
     * combo box editor, and print() also searches this list, so only products passing the current
     * filter can be printed.
     */
    private FilteredList<Product> filteredItems;

    /**
     * Runs the PortReader; changeScene joins it, so it must be started by initialize before a
     * scene change.
     */
    private Thread thread;

    @FXML
    public void initialize() {

        // The products are read once here; later changes through productService are not reflected
        // until the controller initializes again.
        var products = FXCollections.observableArrayList(productService.getProducts());

        filteredItems = new FilteredList<>(products, p -> true);
        productComboBox.setItems(filteredItems);
        // Deferred with runLater so the editor text already includes the pressed key. Hiding and
        // reshowing the popup makes it refresh for the new filter. Matching is a case-insensitive
        // substring test, so typing "mil" keeps a product named "Milk".
        productComboBox.getEditor().setOnKeyPressed(e -> Platform.runLater(() -> {
            productComboBox.hide();
            filteredItems.setPredicate(item -> {
                if (item.getName().toLowerCase().contains(productComboBox.getEditor().getText().toLowerCase())) {
                    return true;
                }
                return false;
            });
            productComboBox.show();
        }));

        weightTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Rejected edits revert to the old value. "12.5" and "12." pass, "1234" fails because
            // a fourth digit requires a following dot, and "." fails because the group needs a
            // digit before the dot. The empty string passes, so the field can be cleared.
            if (!newValue.matches("\\d{0,3}(\\d[\\.]\\d{0,3})?")) {
                weightTextField.setText(oldValue);
            }
        });

        // One-shot 1 s delay restarted on every scale message, so auto-print fires only once the
        // reading has stayed unchanged for a second. A zero weight never prints; an empty one goes on
        // to print, which marks it red. The callback runs on the Swing timer thread and hands over to
        // the FX thread, which owns the controls.
        final Timer timer = new Timer(1000, e -> Platform.runLater(() -> {
            String weight = weightTextField.getText();
            if ((weight.isEmpty() || Double.parseDouble(weight) != 0) && autoPrintCheckBox.isSelected()) {
                print(null);
            }
        }));
        timer.setRepeats(false);

        var reader = new PortReader();
        // Each scale message replaces the field text, and the timer restarts even when the message
        // fails the pattern above and the old value is kept.
        reader.messageProperty().addListener((obs, oldValue, newValue) -> {
            weightTextField.setText(newValue);
            timer.restart();
        });

        thread = new Thread(reader);
        thread.start();

        nameCheckBox.setSelected(printerSettings.getPrintName());
        descriptionCheckBox.setSelected(printerSettings.getPrintDescription());
        temperatureCheckBox.setSelected(printerSettings.getPrintTemperature());
        fromCheckBox.setSelected(printerSettings.getPrintFrom());
        toCheckBox.setSelected(printerSettings.getPrintTo());
        weightPriceCheckBox.setSelected(printerSettings.getPrintWeightPrice());
        weightCheckBox.setSelected(printerSettings.getPrintWeight());
        priceCheckBox.setSelected(printerSettings.getPrintPrice());
        dateFormatTextField.setText(printerSettings.getDateTimePattern());

        // With auto-print on, the manual print button is disabled, so printing comes only from the
        // timer.
        autoPrintCheckBox.setOnAction((e) -> printButton.setDisable(autoPrintCheckBox.isSelected()));
        printButton.setOnAction(this::print);
        rightsButton.setOnAction(this::popUp);
        settingsButton.setOnAction(this::changeScene);

        // Storing changes in printerSettings object
        nameCheckBox.setOnAction((e) -> printerSettings.setPrintName(nameCheckBox.isSelected()));
        descriptionCheckBox.setOnAction((e) -> printerSettings.setPrintDescription(descriptionCheckBox.isSelected()));
        temperatureCheckBox.setOnAction((e) -> printerSettings.setPrintTemperature(temperatureCheckBox.isSelected()));
        fromCheckBox.setOnAction((e) -> printerSettings.setPrintFrom(fromCheckBox.isSelected()));
        toCheckBox.setOnAction((e) -> printerSettings.setPrintTo(toCheckBox.isSelected()));
        weightPriceCheckBox.setOnAction((e) -> printerSettings.setPrintWeightPrice(weightPriceCheckBox.isSelected()));
        weightCheckBox.setOnAction((e) -> printerSettings.setPrintWeight(weightCheckBox.isSelected()));
        priceCheckBox.setOnAction((e) -> printerSettings.setPrintPrice(priceCheckBox.isSelected()));
        // The pattern is tried against today's date on every key typed. The setting is stored only
        // when formatting succeeds, so an invalid pattern leaves the last valid one in
        // printerSettings. The label then shows the error text instead of a preview.
        dateFormatTextField.setOnKeyTyped((event) -> {
            try {
                String dateTimePattern = dateFormatTextField.getText();
                String currentdate = LocalDate.now().format(DateTimeFormatter.ofPattern(dateTimePattern));
                printerSettings.setDateTimePattern(dateTimePattern);
                dateFormatLabel.setText(currentdate);
            } catch (Exception e) {
                dateFormatLabel.setText("Slikts datuma formāts");
                LOGGER.error("Exceptions in dateFormatChange", e);
            }
        });
    }

    // Stop the port reader and change to the Products page
    private void changeScene(ActionEvent event) {
        try {
            PortReader.stopExecution();
            // Blocks the FX thread until the reader thread ends, so the scale reader is finished
            // before the products scene takes over.
            thread.join();
            ScreenController.activate(ScreenController.IndentScene.PRODUCTS);
        } catch (Exception e) {
            LOGGER.error("Exception changing scene", e);
        }
    }


    /**
     * Called with a null event from the auto-print timer and with the button event otherwise. The
     * product check comes first. If it fails, the weight label is left in its previous colour.
     */
    private void print(ActionEvent event) {
        if (productComboBox.getEditor().getText().isEmpty()) {
            productLabel.setTextFill(Color.RED);
            return;
        } else {
            productLabel.setTextFill(Color.BLACK);
        }
        if (weightTextField.getText().isEmpty()) {
            weightLabel.setTextFill(Color.RED);
            return;
        } else {
            weightLabel.setTextFill(Color.BLACK);
        }

        // Exact, case-sensitive match on the editor text. A partial entry such as "mil" finds no
        // product and marks the product label red.
        Product product = filteredItems.stream()
                .filter(p -> p.getName().equals(productComboBox.getEditor().getText()))
                .findFirst().orElse(null);
        if (product != null) {
            // Parsed on the FX thread before the worker starts, so the printed weight is the one
            // shown when printing was triggered. The regex guarantees a parsable value here.
            double weight = Double.parseDouble(weightTextField.getText());
            // Printing runs off the FX thread so the UI stays responsive, and button styling goes
            // back through runLater. Each call starts its own thread, so overlapping triggers can
            // print concurrently.
            new Thread(() -> {
                try {
                    printingService.print(product, weight);
                    // A successful print clears the red mark of an earlier failure.
                    Platform.runLater(() -> printButton.setStyle(null));
                } catch (PrinterException e) {
                    LOGGER.error("Exception printing", e);
                    Platform.runLater(() -> printButton.setStyle("-fx-background-color: red;"));
                }

            }).start();
        } else {
            productLabel.setTextFill(Color.RED);
        }
    }

    /**
     * Opens a fresh modal info window owned by the main window each time the rights button is
     * pressed. It blocks input to the rest of the application until it is closed.
     */
    private void popUp(ActionEvent event) {
        Stage dialog = new Stage();
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initOwner(printButton.getScene().getWindow());
        VBox dialogVbox = new VBox(10);
        dialogVbox.getChildren().add(new Text("Produkta īpašnieks: Paraugu uzņēmums"));

        Hyperlink link = new Hyperlink();
        link.setText("support@helpdesk.example");

        dialogVbox.getChildren().add(new TextFlow(new Text("Tehniskā atbalsta kontaktinformācija: "),link));

        // Opens the system mail client addressed to the link text with a preset subject. This
        // happens only when the desktop supports the mail action; otherwise the click does
        // nothing. Failures are only printed to standard error.
        link.setOnAction(e -> {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.MAIL)) {
                    try {
                        URI mailto = new URI("mailto:" + link.getText() + "?subject=Indent%20help");
                        desktop.mail(mailto);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        dialogVbox.getChildren().add(new Text("Izveides gads: 2021 gads"));
        dialogVbox.getChildren().add(new Text("Programma paredzēta sveramo produktu etiķešu veidošanai un izdrukai"));

        Scene dialogScene = new Scene(dialogVbox, 400, 200);
        dialog.setScene(dialogScene);
        dialog.setTitle("Info");
        // The icon is loaded as a classpath resource relative to the root.
        dialog.getIcons().add(new Image("/images/logo.png"));
        dialog.show();
    }

}
