/*
 * Prints a product label. It builds an HTML fragment with jsoup from the product, a given weight
 * and the PrinterSettings switches. It renders that fragment in a Swing JEditorPane and passes the
 * pane's Printable to the default PrinterJob. Each settings flag decides whether one line appears:
 * the name and the total price get their own 12 pt paragraphs, and the other lines share one 8 pt
 * paragraph separated by line breaks.
 */
package com.tornetia.indentui.service;

import com.tornetia.indentui.config.PrinterSettings;
import com.tornetia.indentui.model.Product;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintingService {
	
	private static Logger LOGGER = LoggerFactory.getLogger(PrintingService.class);

	@Autowired private PrinterSettings printerSettings;

	/**
	 * Left and top offsets, in points, of the printable area; every print call reuses them.
	 */
	private int x = 15;
	private int y = 0;

	public void print(Product product, double weight) throws PrinterException {
		//Create a job object
		PrinterJob job = PrinterJob.getPrinterJob();
		
		//Create a format object
		PageFormat pageFormat = job.defaultPage();
		Paper paper = pageFormat.getPaper();
		// The area starts x points in and y points down, and its height shrinks by y plus 30. With
		// x 15 and y 0, a page 792 points high gets a 762-point area, leaving 30 points free at
		// the bottom.
		paper.setImageableArea(x, y, paper.getWidth() - x, paper.getHeight() - y - 30);
		pageFormat.setPaper(paper);
		
		//Create a html document
		Document document = getDocument(product, weight);
		
		//Create a printable
		Printable printable = getPrintable(document);
		
		//Set the printable to the job
		job.setPrintable(printable, pageFormat);
		
		//Print
		job.print();
	}

	private Printable getPrintable(Document document) {
		LOGGER.info(document.html());
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditorKit(new HTMLEditorKit());
		editorPane.setContentType("text/html");
		editorPane.setText(document.html());
		editorPane.setEditable(false);
		// Both format arguments are null, so the pane prints without a header or footer.
		return editorPane.getPrintable(null, null);
	}
	private Document getDocument(Product product, double weight){
		Document document = Jsoup.parse("");

		if(printerSettings.getPrintName()) {
			Element nameElement = new Element("p").attr("style", "margin: 0; padding: 0; font-size: 12; font-weight: bold;").text(product.getName());
			document.body().appendChild(nameElement);
		}
		Element element = new Element("p").attr("style", "margin: 0; padding: 0; font-size: 8;");

		if(printerSettings.getPrintDescription()) {
			// The description is inserted as HTML, replacing the paragraph's content, which is
			// still empty at this point. All later lines are appended as plain text.
			element.html(product.getDescription());
			element.appendChild(new Element("br"));
		}

		if(printerSettings.getPrintTemperature()) {
			element.appendText("Uzglabāšanas temperatūra: " + product.getTemperature());
			element.appendChild(new Element("br"));
		}

		if(printerSettings.getPrintFrom()) {
			element.appendText("Izdots: " + LocalDate.now().format(DateTimeFormatter.ofPattern(printerSettings.getDateTimePattern())));
			element.appendChild(new Element("br"));
		}

		if(printerSettings.getPrintTo()) {
			// The use-by date is today plus the product's period in days; a period of 5 gives the
			// date five days from now, in the configured pattern.
			element.appendText("Izlietot līdz: " + LocalDate.now().plusDays(product.getPeriod().intValue()).format(DateTimeFormatter.ofPattern(printerSettings.getDateTimePattern())));
			element.appendChild(new Element("br"));
		}
		
		if(printerSettings.getPrintWeightPrice()) {
			element.appendText("Cena par kilogramu: "+product.getPrice());
			element.appendChild(new Element("br"));
		}
		
		if(printerSettings.getPrintWeight()) {
			element.appendText("Neto svars: "+weight);
			element.appendChild(new Element("br"));
		}
		
		document.body().appendChild(element);

		if(printerSettings.getPrintPrice()) {
			// The total is price per kilogram times weight. For example, 4.00 times 0.5 prints as
			// 2.00, or 2,00 in locales that use a comma separator.
			double price = product.getPrice()*weight;
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
			DecimalFormat df = new DecimalFormat("0.00", symbols);
			Element priceElement = new Element("p").attr("style", "margin: 0; padding: 0; font-size: 12;").text("Cena: "+df.format(price));
			document.body().appendChild(priceElement);
		}

		return document;
	}

}
