/*
 * Bean holding a price, forward and read counts, times, a poundage and display strings. Every
 * field except isValid is a String, and none has an initializer, so the strings read null and
 * isValid reads false until set. No method derives one field from another.
 */
package com.belrenix.redenvelope.entity;

public class LuckRedMealEntity {
    private String id;
    /**
     * price and priceStr are separate fields, as are poundage and poundageStr; setting one does
     * not update its partner, so the two can disagree unless callers set both.
     */
    private String price;
    /**
     * Counts are held as text, so callers must parse them before arithmetic; Integer.parseInt
     * throws NumberFormatException on a null or non-numeric value.
     */
    private String forwardTimes;
    private String readTimes;
    private String potentialReadTimes;
    private String addTime;
    /**
     * The field is isValid but its accessors are isValid() and setValid(), so JavaBeans-style
     * mapping sees a property named valid.
     */
    private boolean isValid;
    private String deleteTime;
    private String poundage;
    private String priceStr;
    private String poundageStr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getForwardTimes() {
        return forwardTimes;
    }

    public void setForwardTimes(String forwardTimes) {
        this.forwardTimes = forwardTimes;
    }

    public String getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(String readTimes) {
        this.readTimes = readTimes;
    }

    public String getPotentialReadTimes() {
        return potentialReadTimes;
    }

    public void setPotentialReadTimes(String potentialReadTimes) {
        this.potentialReadTimes = potentialReadTimes;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getPoundage() {
        return poundage;
    }

    public void setPoundage(String poundage) {
        this.poundage = poundage;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getPoundageStr() {
        return poundageStr;
    }

    public void setPoundageStr(String poundageStr) {
        this.poundageStr = poundageStr;
    }
}
