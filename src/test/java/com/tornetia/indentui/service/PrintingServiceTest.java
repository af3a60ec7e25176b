/*
 * Prints a label for an unsaved product straight through PrintingService and reads the resulting
 * PDF text back. The first label has all lines on; the second is printed with the weight line
 * turned off in PrinterSettings, which is restored even if printing fails.
 */
package com.tornetia.indentui.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornetia.indentui.StationTest;
import com.tornetia.indentui.config.PrinterSettings;
import com.tornetia.indentui.model.Product;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PrintingServiceTest extends StationTest {

  @Autowired
  private PrintingService printingService;

  @Autowired
  private PrinterSettings printerSettings;

  @Test
  void printsTheLabelLinesThatTheSettingsLeaveOn() throws Exception {
    Product product = ProductServiceTest.product("Siers");
    // The label shows the description's text without the HTML tags.
    product.setDescription("<b>Gards</b> siers");

    Set<Path> before = labels();
    printingService.print(product, 0.25);
    String label = newLabel(before);

    assertTrue(label.contains("Siers"), label);
    assertTrue(label.contains("Gards siers"), label);
    assertTrue(label.contains("Cena par kilogramu: 3.5"), label);
    assertTrue(label.contains("Neto svars: 0.25"), label);
    // 3.5 per kilogram × 0.25 kg = 0.875, shown as 0.88.
    assertTrue(label.contains("Cena: 0.88"), label);

    printerSettings.setPrintWeight(false);
    try {
      before = labels();
      printingService.print(product, 0.25);
      label = newLabel(before);
    } finally {
      printerSettings.setPrintWeight(true);
    }
    assertTrue(label.contains("Cena: 0.88"), label);
    // Only the weight line disappears; the price line still prints.
    assertFalse(label.contains("Neto svars"), label);
  }
}
