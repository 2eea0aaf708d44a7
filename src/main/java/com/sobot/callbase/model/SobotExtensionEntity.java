/*
 * Holds one extension: its number, password, domain, a language text, an int bind status and a
 * select flag, each with a getter and a setter.
 */
package com.sobot.callbase.model;

public class SobotExtensionEntity {
    private String ext;
    /**
     * The password is kept as a plain String and can be read through a public getter.
     */
    private String password;
    private String domain;
    private String langCodeTxt;
    /**
     * bindStatus defaults to 0 and select defaults to false. This class gives no meaning to the
     * bindStatus values.
     */
    private int bindStatus;
    private boolean select;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLangCodeTxt() {
        return langCodeTxt;
    }

    public void setLangCodeTxt(String langCodeTxt) {
        this.langCodeTxt = langCodeTxt;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
