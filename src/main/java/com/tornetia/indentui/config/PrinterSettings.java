/*
 * Holds the printer.* configuration. Spring binds each property under that prefix through the
 * matching setter when the context starts, and other beans read the values through the getters. It
 * carries eight print flags and one date-time pattern string.
 */
package com.tornetia.indentui.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "printer")
public class PrinterSettings {

  /**
   * Boxed Booleans stay null, not false, when their property is absent, so unboxing one in a
   * condition throws NullPointerException.
   */
  private Boolean printName;
  private Boolean printDescription;
  private Boolean printTemperature;
  private Boolean printFrom;
  private Boolean printTo;
  private Boolean printWeightPrice;
  private Boolean printWeight;
  private Boolean printPrice;
  /**
   * Stored as given; nothing here checks that it is a valid pattern.
   */
  private String dateTimePattern;

  /**
   * Spring's binder fills each field through its setter, so a property whose setter is removed is
   * never bound.
   */
  public void setPrintName(Boolean printName) {
    this.printName = printName;
  }

  public void setPrintDescription(Boolean printDescription) {
    this.printDescription = printDescription;
  }

  public void setPrintTemperature(Boolean printTemperature) {
    this.printTemperature = printTemperature;
  }

  public void setPrintFrom(Boolean printFrom) {
    this.printFrom = printFrom;
  }

  public void setPrintTo(Boolean printTo) {
    this.printTo = printTo;
  }

  public void setPrintWeightPrice(Boolean printWeightPrice) {
    this.printWeightPrice = printWeightPrice;
  }

  public void setPrintWeight(Boolean printWeight) {
    this.printWeight = printWeight;
  }

  public void setPrintPrice(Boolean printPrice) {
    this.printPrice = printPrice;
  }

  public void setDateTimePattern(String dateTimePattern) {
    this.dateTimePattern = dateTimePattern;
  }

  /**
   * Getters hand back the bound values unchanged, including null for any property left unset.
   */
  public Boolean getPrintName() {
    return printName;
  }

  public Boolean getPrintDescription() {
    return printDescription;
  }

  public Boolean getPrintTemperature() {
    return printTemperature;
  }

  public Boolean getPrintFrom() {
    return printFrom;
  }

  public Boolean getPrintTo() {
    return printTo;
  }

  public Boolean getPrintWeightPrice() {
    return printWeightPrice;
  }

  public Boolean getPrintWeight() {
    return printWeight;
  }

  public Boolean getPrintPrice() {
    return printPrice;
  }

  public String getDateTimePattern() {
    return dateTimePattern;
  }
}
