/*
 * Tests ProductService against its repository without any screen, emptying the table before each
 * test. The sorted listing, search by part of a name, numbered copies, deleting a missing id and
 * refused names are each checked through the service. The static helpers product and names are
 * also used by the GUI and printing tests to build and compare products.
 */
package com.tornetia.indentui.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tornetia.indentui.dao.repo.ProductRepository;
import com.tornetia.indentui.model.Product;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
public class ProductServiceTest {

  @Autowired
  private ProductService productService;

  @Autowired
  private ProductRepository productRepository;

  @BeforeEach
  void empty() {
    productRepository.deleteAll();
  }

  /**
   * Unstored product with only a name and price 3.5; the other fields keep their defaults.
   */
  public static Product product(String name) {
    Product product = new Product();
    product.setName(name);
    product.setPrice(3.5);
    return product;
  }

  public static List<String> names(List<? extends Product> products) {
    return products.stream().map(Product::getName).collect(Collectors.toList());
  }

  @Test
  void listsByNameAndSearchesByPartOfName() {
    productService.insertProduct(product("Siers"));
    productService.insertProduct(product("Desa"));
    productService.insertProduct(product("Maize"));

    assertEquals(List.of("Desa", "Maize", "Siers"), names(productService.getProducts()));
    // "ai" matches "Maize" regardless of case, and no other name.
    assertEquals(List.of("Maize"), names(productService.getProducts("ai")));
  }

  @Test
  void copiesAreNumbered() {
    productService.insertProduct(product("Siers"));
    Long id = productService.getProducts().get(0).getId();

    productService.copyProduct(id);
    // Both copies are made from the original id, and each takes the next free number.
    productService.copyProduct(id);

    assertEquals(List.of("Siers", "Siers (1)", "Siers (2)"), names(productService.getProducts()));
  }

  @Test
  void deleteRemovesAndIgnoresUnknownId() {
    productService.insertProduct(product("Siers"));
    Long id = productService.getProducts().get(0).getId();

    productService.deleteProduct(id);
    // Deleting an id that no longer exists does not throw.
    productService.deleteProduct(id);

    assertNull(productService.getProduct(id));
  }

  @Test
  void rejectsEmptyOrTakenName() {
    productService.insertProduct(product("Siers"));

    assertThrows(RuntimeException.class, () -> productService.insertProduct(product("")));
    // An empty name breaks @NotBlank and a repeated name the unique column; both are expected to
    // throw.
    assertThrows(RuntimeException.class, () -> productService.insertProduct(product("Siers")));
    // Neither failed insert left a row behind.
    assertEquals(List.of("Siers"), names(productService.getProducts()));
  }
}
