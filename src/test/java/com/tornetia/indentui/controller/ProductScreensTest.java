/*
 * Drives the product list screen and the product item screen through their controls, starting each
 * test with Siers and Maize stored and the list shown. The tests check sorting and search, copying
 * and deleting from a cell's context menu, what the item fields show for a new and an existing
 * product, and that saving stores the typed fields and the editor's formatted HTML while an empty
 * price refuses to save. listed reads what the view shows and stored reads the database, so
 * display and persistence are checked apart.
 */
package com.tornetia.indentui.controller;

import static com.tornetia.indentui.service.ProductServiceTest.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornetia.indentui.StationTest;
import com.tornetia.indentui.model.Product;

import java.util.List;
import java.util.stream.Collectors;

import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProductScreensTest extends StationTest {

  /**
   * Set after each show, because a re-shown screen has to be looked up again.
   */
  private ListView<Product> productListView;

  @BeforeEach
  void showProductsScreen() {
    storeOnly("Siers", "Maize");
    show(ScreenController.IndentScene.PRODUCTS);
    productListView = node("productListView");
  }

  private List<String> listed() {
    return fx(() -> names(productListView.getItems()));
  }

  private List<String> stored() {
    return names(productService.getProducts());
  }

  /** Runs the context-menu item (0 copy, 1 delete) of the product's list cell. */
  private void menu(String name, int item) {
    fx(() -> {
      // Only cells that currently exist are found; orElseThrow fails the test when no cell holds
      // that name.
      layout();
      productListView.lookupAll(".list-cell").stream()
          .map(node -> (ListCell<?>) node)
          .filter(cell -> cell.getItem() != null && name.equals(cell.getItem().toString()))
          .findFirst().orElseThrow()
          .getContextMenu().getItems().get(item).fire();
    });
  }

  private WebView editor() throws Exception {
    WebView webView = fx(() -> (WebView) ((BorderPane) node("borderPane")).getCenter());
    // Scripts must wait for the editor page to finish loading, or they would run against an empty
    // document.
    await(() -> webView.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
    return webView;
  }

  @Test
  void listsSearchesAndGoesBack() {
    // Sorted by name although Siers was stored first.
    assertEquals(List.of("Maize", "Siers"), listed());

    fx(() -> ((TextField) node("searchTextField")).setText("ier"));
    key(node("searchTextField"), KeyEvent.KEY_TYPED);
    assertEquals(List.of("Siers"), listed());

    // Cancel from the list returns to the weight screen; firing settings afterwards leaves it
    // again so its scale reader stops.
    fire("cancelButton");
    assertNotNull(node("productComboBox"));
    fire("settingsButton");
  }

  @Test
  void contextMenuCopiesAndDeletes() {
    menu("Siers", 0);
    // The copy takes the first free numbered suffix, " (1)", and the list is sorted again.
    assertEquals(List.of("Maize", "Siers", "Siers (1)"), listed());

    menu("Maize", 1);
    assertEquals(List.of("Siers", "Siers (1)"), listed());
    // The delete reaches the database too, not only the view.
    assertEquals(List.of("Siers", "Siers (1)"), stored());
  }

  @Test
  void newProductOpensABlankItemAndDoubleClickAFilledOne() {
    fire("newProductButton");
    // "0.0" and "0" are the Product field defaults; the null name and temperature read as ""
    // through fields.
    assertEquals(List.of("", "0.0", "0", ""), fx(this::fields));

    show(ScreenController.IndentScene.PRODUCTS);
    productListView = node("productListView");
    fx(() -> {
      // Index 1 is Siers in the sorted list Maize, Siers; a click count of 2 makes the event a
      // double click.
      productListView.getSelectionModel().select(1);
      Event.fireEvent(productListView, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
          MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, true, false, false, null));
    });
    // 3.5 is the price that ProductServiceTest.product gives.
    assertEquals(List.of("Siers", "3.5", "0", ""), fx(this::fields));
  }

  private List<String> fields() {
    return List.of("nameTextField", "priceTextField", "periodTextField", "temperatureTextField").stream()
        .map(id -> ((TextField) node(id)).getText())
        .map(text -> text == null ? "" : text)
        .collect(Collectors.toList());
  }

  @Test
  void itemSavesTheFieldsAndTheFormattedDescription() throws Exception {
    fire("newProductButton");
    WebView webView = editor();
    fx(() -> {
      ((TextField) node("nameTextField")).setText("Desa");
      ((TextField) node("priceTextField")).setText("4.20");
      ((TextField) node("periodTextField")).setText("14");
      ((TextField) node("temperatureTextField")).setText("+2..+6");
      // Selecting all makes the toolbar buttons act on the inserted text.
      webView.getEngine().executeScript("document.body.innerHTML = 'Kūpināta'; document.execCommand('selectAll');");
      // Toolbar buttons are addressed by position, so reordering the toolbar breaks this test;
      // after items 4 and 1 the zoom must read 110%, and after item 2 the saved HTML must be the
      // bold text.
      ToolBar toolBar = (ToolBar) ((BorderPane) node("borderPane")).getTop();
      ((Button) toolBar.getItems().get(4)).fire();
      ((Button) toolBar.getItems().get(1)).fire();
      assertEquals("110%", webView.getEngine().executeScript("document.body.style.zoom"));
      ((Button) toolBar.getItems().get(2)).fire();
    });
    fire("saveButton");

    assertNotNull(node("productListView"));
    // Desa is the only stored name containing "Desa", so it is element 0.
    Product desa = productService.getProducts("Desa").get(0);
    assertEquals(4.2, desa.getPrice());
    assertEquals(14, desa.getPeriod());
    assertEquals("+2..+6", desa.getTemperature());
    assertEquals("<b>Kūpināta</b>", desa.getDescription());
  }

  @Test
  void itemWithAnEmptyPriceIsNotSavedAndCancelSavesNothing() throws Exception {
    fire("newProductButton");
    editor();
    fx(() -> {
      ((TextField) node("nameTextField")).setText("Desa");
      ((TextField) node("priceTextField")).setText("");
    });
    fire("saveButton");
    // Compared by identity, so the save button's first fill must be the Color.RED constant itself.
    assertTrue(fx(() -> ((Button) node("saveButton")).getBackground().getFills().get(0).getFill() == Color.RED));

    fire("cancelButton");
    assertNotNull(node("productListView"));
    // The refused save and the cancel left only the two original products stored.
    assertEquals(List.of("Maize", "Siers"), stored());
  }
}
