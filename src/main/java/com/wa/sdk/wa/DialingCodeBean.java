/*
 * Holds one dialing-code entry as three strings, passed to the constructor in name, iso2, dialCode
 * order. Name and dialCode have setters but iso2 does not, so iso2 keeps its constructed value;
 * toString prints all three under the WAIntlDialingCodeBean label.
 */
package com.wa.sdk.wa;

public class DialingCodeBean {
  private String dialCode;
  private String iso2;
  private String name;

  public DialingCodeBean(String name, String iso2, String dialCode) {
    this.name = name;
    this.iso2 = iso2;
    this.dialCode = dialCode;
  }

  public String getDialCode() {
    return dialCode;
  }

  public void setDialCode(String dialCode) {
    this.dialCode = dialCode;
  }

  public String getIso2() {
    return iso2;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "WAIntlDialingCodeBean{"
          + "name='"
          + name
          + '\''
          + ", iso2='"
          + iso2
          + '\''
          + ", dialCode='"
          + dialCode
          + '\''
          + '}';
  }
}
