/*
 * Shared base for the GUI and printing tests, which all share the same Spring context and one FX
 * toolkit. Each GUI test calls storeOnly, then show, then works through node, fire and key, and
 * waits with await for results that arrive asynchronously. Every touch of a JavaFX object goes
 * through fx, which queues the work on the FX thread and blocks the test thread for its result.
 * Printing is checked by listing PDF_DIR before an action and then polling with newLabel for the
 * file that appeared.
 */
package com.tornetia.indentui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornetia.indentui.controller.ScreenController;
import com.tornetia.indentui.dao.repo.ProductRepository;
import com.tornetia.indentui.service.ProductService;
import com.tornetia.indentui.service.ProductServiceTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs the Spring context (in-memory database) and the screens as IndentUiApplication.start joins
 * them, on the display; labels are read from what the stand-in printer wrote to ~/PDF.
 */
@SpringBootTest
public abstract class StationTest {
  protected static final Path PDF_DIR = Paths.get(System.getProperty("user.home"), "PDF");

  /**
   * Static, so one stage and scene outlive each test instance; show creates them on first use and
   * afterwards only builds a new ScreenController over the same scene.
   */
  private static Scene scene;

  @Autowired
  protected ConfigurableApplicationContext context;

  @Autowired
  protected ProductService productService;

  @Autowired
  private ProductRepository productRepository;

  @BeforeAll
  static void startFx() {
    try {
      // setImplicitExit(false) keeps the toolkit alive after the last window closes, for example
      // when IndentUiApplicationTest closes its stage. A second startup throws
      // IllegalStateException, which is ignored here.
      Platform.startup(() -> Platform.setImplicitExit(false));
    } catch (IllegalStateException alreadyStarted) {
      // one FX toolkit for all test classes
    }
  }

  /** Leaves only these products stored, each at 3.50 per kilogram. */
  protected void storeOnly(String... names) {
    // Clears the table first, so each test starts from the same listing whatever earlier tests in
    // the shared context stored.
    productRepository.deleteAll();
    for (String name : names) {
      productService.insertProduct(ProductServiceTest.product(name));
    }
  }

  protected void show(ScreenController.IndentScene screen) {
    fx(() -> {
      if (scene == null) {
        scene = new Scene(new Group());
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.setWidth(500);
        stage.setHeight(350);
        stage.show();
      }
      new ScreenController(scene, context);
      ScreenController.activate(screen);
      // Applies CSS and lays out at once so the new screen's nodes, such as list cells, exist
      // before the test looks them up.
      layout();
      return null;
    });
  }

  protected static void layout() {
    scene.getRoot().applyCss();
    scene.getRoot().layout();
  }

  protected static void key(Node node, EventType<KeyEvent> type) {
    // The event carries no character and KeyCode.UNDEFINED, so it only triggers key handlers and
    // never edits text; tests set the text first and then fire this.
    fx(() -> Event.fireEvent(node, new KeyEvent(type, "", "", KeyCode.UNDEFINED, false, false, false, false)));
  }

  protected static void await(Callable<Boolean> condition) throws InterruptedException {
    // Polls on the FX thread every 100 ms, at most 150 times (about 15 seconds), then checks once
    // more so a timeout fails as an assertion.
    for (int i = 0; i < 150 && !fx(condition); i++) {
      Thread.sleep(100);
    }
    assertTrue(fx(condition));
  }

  protected static void fire(String buttonId) {
    fx(((Button) node(buttonId))::fire);
  }

  @SuppressWarnings("unchecked")
  protected static <T extends Node> T node(String id) {
    // Returns null when no node has that id; a wrong declared type surfaces as a
    // ClassCastException where the result is assigned.
    return (T) scene.lookup("#" + id);
  }

  /**
   * A failed assertion or exception inside the call, or a 30-second timeout, is rethrown wrapped
   * in IllegalStateException. Calling this from the FX thread itself would block that thread until
   * the timeout, since the queued task could never run.
   */
  protected static <T> T fx(Callable<T> call) {
    FutureTask<T> task = new FutureTask<>(call);
    Platform.runLater(task);
    try {
      return task.get(30, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  protected static void fx(Runnable run) {
    fx(() -> {
      run.run();
      return null;
    });
  }

  protected static Set<Path> labels() throws Exception {
    // Creates the directory when absent so the first listing does not fail.
    Files.createDirectories(PDF_DIR);
    try (Stream<Path> files = Files.list(PDF_DIR)) {
      return files.collect(Collectors.toSet());
    }
  }

  /**
   * Waits for a label printed after {@code before} was taken and returns its text.
   */
  protected static String newLabel(Set<Path> before) throws Exception {
    // At most 300 rounds of at least 100 ms each, so roughly 30 seconds or more before the test
    // fails.
    for (int i = 0; i < 300; i++) {
      Set<Path> added = labels();
      added.removeAll(before);
      if (!added.isEmpty()) {
        Path pdf = added.iterator().next();
        // Gives the writer half a second to finish the file before pdftotext reads it; on a
        // nonzero exit the loop tries again.
        Thread.sleep(500);
        Process pdftotext = new ProcessBuilder("pdftotext", pdf.toString(), "-").start();
        // With "-" pdftotext writes to standard output, which is read fully before waitFor so the
        // process is never left blocked on a full pipe.
        String text = new String(pdftotext.getInputStream().readAllBytes());
        if (pdftotext.waitFor() == 0) {
          return text;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no label printed");
  }
}
