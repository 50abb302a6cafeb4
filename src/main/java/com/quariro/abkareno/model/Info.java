package com.quariro.abkareno.model;

/**
 * Company data that Home fetches and the receipts print.
 */
public class Info {
    /** the customer-service number */
    public static String phone_print = "";
}
