/*
 * Reads characters from the first serial port in a JavaFX background task and publishes each
 * weight-like number it finds as the task message. The loop runs until stopExecution clears the
 * shared static flag or a read fails. The port is closed in both cases.
 */
package com.tornetia.indentui.service;

import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortReader extends Task<Void>{
	
	private static Logger LOGGER = LoggerFactory.getLogger(PortReader.class);
	
	private static volatile boolean running;
	
	public static void stopExecution() {
		running = false;
	}
	
	@Override
	protected Void call() {
		running = true;
		String result = "";
		SerialPort comPort = SerialPort.getCommPorts()[0];
		comPort.openPort();
		// Semi-blocking reads with a 2000 ms read timeout, so read returns within that time even
		// when nothing arrives.
		comPort.setComPortTimeouts(1, 2000, 0);
		try (InputStream inputStream = comPort.getInputStream();){
			while(running) {
				result += (char)inputStream.read();
				// Group 3 is one or two digits, a dot and three decimals after whitespace. For
				// example, the buffer " 1.250" yields "1.250". The buffer is emptied after each
				// match, so the next reading is matched on its own.
				Pattern pattern = Pattern.compile("(.*)(\\s)(\\d{1,2}\\.\\d{3})(.*)");
				Matcher matcher = pattern.matcher(result);
				if(matcher.find()) {
					updateMessage(matcher.group(3));
					result = "";
				}
				
			}
		} catch (Exception e) {
			LOGGER.error("Exception in input streamer", e);
		}
		comPort.closePort();
		return null;
	}
}
