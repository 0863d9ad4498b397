/*
 * Serializable base for data classes, adding one helper that formats numeric strings to two
 * decimals.
 */
package com.wt.meihekou.pro;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ProBean implements Serializable {
    public String stringToFormat(String value){
        if(value == null|| value.isEmpty()){
            return "0.00";
        }
        DecimalFormat price = new DecimalFormat("#0.00");
        // Parses as a double, so non-numeric text throws NumberFormatException; default half-even
        // rounding turns "3.125" into "3.12", and "#0" keeps a leading zero, so ".5" becomes
        // "0.50".
        return  price.format(Double.valueOf(value));
    }
}
