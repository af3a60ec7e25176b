/*
 * Drives the product edit screen. initialize filters the price and period fields, wires the save
 * and cancel buttons, and builds a WebView-based rich-text editor with zoom, bold, italic and
 * underline buttons. initData must run after the ITEM view is activated: it loads the product by
 * id, or a fresh Product when the service returns null, and fills the fields and the editor. save
 * copies the fields and the editor's body HTML back into that product, stores it through
 * ProductService and returns to the product list, or turns the save button red on any failure. The
 * zoom level and the edited product are fields on this Spring bean, which the FXML loader reuses
 * on each activation.
 */
package com.tornetia.indentui.controller;

import com.tornetia.indentui.model.Product;
import com.tornetia.indentui.service.ProductService;

import java.util.Optional;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.javafx.IconNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

/**
 * The item controller.
 */
@Controller
public class ItemController {
  private static Logger LOGGER = LoggerFactory.getLogger(ItemController.class);

  @Autowired
  private ProductService productService;

  @FXML
  private TextField nameTextField;

  @FXML
  private TextField priceTextField;

  @FXML
  private TextField periodTextField;

  @FXML
  private TextField temperatureTextField;

  @FXML
  private BorderPane borderPane;

  @FXML
  private Button saveButton;

  @FXML
  private Button cancelButton;

  /**
   * Editor zoom in percent, shared by both zoom buttons. initialize does not reset it, so the
   * level carries over to later loads of the screen.
   */
  private int zoom = 100;

  /**
   * The product being edited; initData sets it and save updates it in place.
   */
  private Product model;

  /**
   * Initialize.
   */
  @FXML
  public void initialize() {
    // Add decimal number (period) filter to price text field
    priceTextField.textProperty().addListener((observable, oldValue, newValue) -> {
      // Up to three digits, then a dot and up to two decimals, so "123" and "123.45" pass but "1234"
      // does not. The empty string also passes, which makes save's parseDouble throw. A rejected
      // keystroke restores the previous text.
      if (!newValue.matches("(\\d{1,3}([\\.]\\d{0,2})?)?")) {
        // Setting the old text fires this listener again, but that value already passed, so the
        // check stops there.
        priceTextField.setText(oldValue);
      }
    });

    // Add integer number filter to period text field
    periodTextField.textProperty().addListener((observable, oldValue, newValue) -> {
      // Zero to two digits, so "7" and "30" pass while "123" or "3a" is rejected. An empty field
      // passes too, and save's parseInt then fails into its catch.
      if (!newValue.matches("\\d{0,2}")) {
        periodTextField.setText(oldValue);
      }
    });

    cancelButton.setOnAction(event -> cancel(event));
    saveButton.setOnAction(event -> save(event));

    // Builds the WebView that initData and save later fetch back from the border pane's centre.
    setupHTMLEditor();
  }

  /**
   * Setup the HTML editor.
   */
  private void setupHTMLEditor() {
    WebView webView = new WebView();
    WebEngine webEngine = webView.getEngine();

    ToolBar toolBar = new ToolBar();
    Label zoomLabel = new Label();
    // A fixed 40-pixel width keeps the buttons still as the label changes between, say, "90%" and
    // "100%".
    zoomLabel.setMinWidth(40.0);
    zoomLabel.setMaxWidth(40.0);

    IconNode plusIconNode = new IconNode(FontAwesome.SEARCH_PLUS);
    plusIconNode.setIconSize(15);
    plusIconNode.setFill(Color.BLACK);
    Button zoomInButton = new Button();
    zoomInButton.setGraphic(plusIconNode);
    zoomInButton.setOnAction(event -> {
      // Each click moves the level by 10 points, for example from 100 to 110, then re-applies it.
      zoom += 10;
      changeZoomHTMLEditor(webView, zoomLabel);
    });

    IconNode minusIconNode = new IconNode(FontAwesome.SEARCH_MINUS);
    minusIconNode.setIconSize(15);
    minusIconNode.setFill(Color.BLACK);
    Button zoomOutButton = new Button();
    zoomOutButton.setGraphic(minusIconNode);
    zoomOutButton.setOnAction(event -> {
      zoom -= 10;
      changeZoomHTMLEditor(webView, zoomLabel);
    });

    IconNode boldIconNode = new IconNode(FontAwesome.BOLD);
    boldIconNode.setIconSize(15);
    boldIconNode.setFill(Color.BLACK);
    Button boldButton = new Button();
    boldButton.setGraphic(boldIconNode);
    // execCommand acts on the current selection inside the editable body.
    boldButton.setOnAction(event -> webEngine.executeScript("document.execCommand('bold');"));

    IconNode italicIconNode = new IconNode(FontAwesome.ITALIC);
    italicIconNode.setIconSize(15);
    italicIconNode.setFill(Color.BLACK);
    Button italicButton = new Button();
    italicButton.setGraphic(italicIconNode);
    italicButton.setOnAction(event -> webEngine.executeScript("document.execCommand('italic');"));

    IconNode underlineIconNode = new IconNode(FontAwesome.UNDERLINE);
    underlineIconNode.setIconSize(15);
    underlineIconNode.setFill(Color.BLACK);
    Button underlineButton = new Button();
    underlineButton.setGraphic(underlineIconNode);
    underlineButton.setOnAction(event -> webEngine.executeScript("document.execCommand('underline');"));

    toolBar.getItems().addAll(
            zoomLabel,
            zoomInButton,
            zoomOutButton,
            new Separator(),
            boldButton,
            italicButton,
            underlineButton
    );

    borderPane.setTop(toolBar);
    // initData and save find the editor by casting this centre node back to WebView.
    borderPane.setCenter(webView);

    // loadContent replaces the document and its body style, so the zoom is re-applied each time a
    // load succeeds.
    webEngine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
      if (newState == Worker.State.SUCCEEDED) {
        changeZoomHTMLEditor(webView, zoomLabel);
      }
    });

  }

  /**
   * Changes the zoom for the HTML editor.
   *
   * @param webView   - the web view
   * @param zoomLabel - the zoom label
   */
  private void changeZoomHTMLEditor(WebView webView, Label zoomLabel) {
    WebEngine webEngine = webView.getEngine();
    // With zoom at 110, the label reads "110%" and the script sets document.body.style.zoom to
    // '110%'.
    zoomLabel.setText(Integer.toString(zoom) + "%");
    webEngine.executeScript("document.body.style.zoom = '" + zoomLabel.getText() + "';");
  }

  /**
   * Fill stage with data.
   *
   * @param productId the id
   */
  public void initData(Long productId) {
    LOGGER.info(productId.toString());

    // A null from the service falls back to an empty Product.
    model = Optional.ofNullable(productService.getProduct(productId)).orElse(new Product());

    nameTextField.setText(model.getName());
    priceTextField.setText(model.getPrice().toString());
    periodTextField.setText(model.getPeriod().toString());
    temperatureTextField.setText(model.getTemperature());

    // The description goes into the body as raw HTML, and contenteditable on the body is what
    // makes the WebView editable.
    String htmlContent = "<html>"
            + "<head></head>"
            + "<body contenteditable='true'>"
            + model.getDescription()
            + "</body>"
            + "</html>";

    WebView webView = (WebView) borderPane.getCenter();
    // Loading is asynchronous; the load listener from setupHTMLEditor re-applies the zoom when it
    // finishes.
    webView.getEngine().loadContent(htmlContent);
  }

  /**
   * The click to cancel button action
   *
   * @param event the event
   */
  private void cancel(ActionEvent event) {
    // Leaves without writing anything back, because only save changes model.
    ScreenController.activate(ScreenController.IndentScene.PRODUCTS);
  }

  /**
   * The click to save button action
   *
   * @param event the event
   */
  private void save(ActionEvent event) {
    WebView webView = (WebView) borderPane.getCenter();

    LOGGER.info("save");

    try {
      model.setName(nameTextField.getText());
      // Parse failures and service errors all land in the catch below, which leaves this screen
      // open.
      model.setPrice(Double.parseDouble(priceTextField.getText()));
      model.setPeriod(Integer.parseInt(periodTextField.getText()));
      model.setTemperature(temperatureTextField.getText());

      // Only the body's inner HTML is kept, so the html and body wrapper built in initData is not
      // stored in the description.
      String currentHtml = (String) webView.getEngine().executeScript("document.body.innerHTML");
      model.setDescription(currentHtml);

      LOGGER.info(model.getDescription());

      productService.insertProduct(model);

      // Activating PRODUCTS reloads that view, so its list is queried again and shows the saved
      // product.
      ScreenController.activate(ScreenController.IndentScene.PRODUCTS);
    } catch (Exception e) {
      LOGGER.error("save", e);
      // Marks the failure by turning the save button red while the edit screen stays open.
      saveButton.setBackground(
              new Background(
                      new BackgroundFill(Color.RED, CornerRadii.EMPTY, Insets.EMPTY)
              )
      );
    }
  }
}
