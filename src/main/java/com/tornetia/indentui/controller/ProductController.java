/*
 * Runs the product list screen. initialize fills the list from ProductService, gives each
 * non-empty row a right-click menu to copy or delete that product, and wires the search,
 * new-product, back and double-click handlers. Searching, copying and deleting all refresh the
 * list by querying the service with the search field's current text. Opening a product or a new
 * one activates the ITEM view first and then calls initData on the autowired ItemController, the
 * same bean the view loader wires, so the editor's controls exist before they are filled.
 */
package com.tornetia.indentui.controller;

import com.tornetia.indentui.model.Product;
import com.tornetia.indentui.service.ProductService;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

/**
 * The product list controller.
 */
@Controller
public class ProductController {
  private static Logger LOGGER = LoggerFactory.getLogger(ProductController.class);

  @Autowired
  private ProductService productService;

  @Autowired
  private ItemController itemController;

  @FXML
  private ListView<Product> productListView;

  @FXML
  private TextField searchTextField;

  @FXML
  private Button cancelButton;

  @FXML
  private Button newProductButton;

  /**
   * Initializes the list view and cellFactory (for right click).
   */
  @FXML
  public void initialize() {
    // Unfiltered list, loaded afresh each time this view is activated.
    productListView.setItems(
            FXCollections.observableArrayList(productService.getProducts())
    );

    // Runs once per visible cell, so each cell gets its own menu tied to whatever product it shows
    // at the moment.
    productListView.setCellFactory(lv -> {
      ListCell<Product> cell = new ListCell<>();
      ContextMenu contextMenu = new ContextMenu();

      MenuItem copyItem = new MenuItem();
      // The %s takes the cell's item as text, which is the product's toString().
      copyItem.textProperty().bind(Bindings.format("Dublēt \"%s\"", cell.itemProperty()));
      copyItem.setOnAction(event -> {
        productService.copyProduct(cell.getItem().getId());
        // searchProducts ignores its event, so null works, and the list is reloaded with the
        // current filter.
        searchProducts(null);
      });
      contextMenu.getItems().addAll(copyItem);

      MenuItem deleteItem = new MenuItem();
      deleteItem.textProperty().bind(Bindings.format("Dzēst \"%s\"", cell.itemProperty()));
      deleteItem.setOnAction(event -> {
        productService.deleteProduct(cell.getItem().getId());
        searchProducts(null);
      });
      contextMenu.getItems().addAll(deleteItem);

      // Empty rows show nothing instead of the text "null".
      cell.textProperty().bind(
              Bindings.when(cell.emptyProperty())
                      .then("")
                      .otherwise(cell.itemProperty().asString())
      );

      // The menu is attached only to rows holding a product, so right-clicking a blank row shows
      // no menu.
      cell.emptyProperty().addListener((observable, wasEmpty, isNowEmpty) -> {
        if (isNowEmpty) {
          cell.setContextMenu(null);
        } else {
          cell.setContextMenu(contextMenu);
        }
      });
      return cell;
    });

    cancelButton.setOnAction(event -> changeScene(event));
    newProductButton.setOnAction(event -> newProduct(event));
    searchTextField.setOnKeyTyped(event -> searchProducts(event));

    productListView.setOnMouseClicked(event -> itemClick(event));
  }

  /**
   * The method to switch to the weight scene.
   *
   * @param event the event
   */
  private void changeScene(ActionEvent event) {
    ScreenController.activate(ScreenController.IndentScene.WEIGHT);
  }

  /**
   * The method to create a new item and switch to the item view.
   *
   * @param event the event
   */
  private void newProduct(ActionEvent event) {
    ScreenController.activate(ScreenController.IndentScene.ITEM);
    // Activation must come first: it reloads the item view and re-injects the controller's fields
    // that initData then fills.
    itemController.initData(-1L);
  }

  /**
   * The method to search products.
   *
   * @param event the event
   */
  private void searchProducts(KeyEvent event) {
    // The list is replaced with the service's result for the search text, not filtered in place.
    productListView.setItems(
            FXCollections.observableArrayList(
                    productService.getProducts(searchTextField.getText())
            )
    );
  }

  /**
   * Item click.
   *
   * @param event the event
   */
  @FXML
  private void itemClick(MouseEvent event) {
    // Only a primary-button double click opens the editor. With nothing selected it falls back to
    // id -1, as the new-product button does.
    if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
      ScreenController.activate(ScreenController.IndentScene.ITEM);

      Product product = productListView.getSelectionModel().getSelectedItem();
      if (product != null) {
        itemController.initData(product.getId());
      } else {
        itemController.initData(-1L);
      }
    }
  }

}
