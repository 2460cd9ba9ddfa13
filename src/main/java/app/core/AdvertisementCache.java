/*
 * Holds a process-wide advertisement list, a separate instance from AccountTypes.advertisements.
 */
package app.core;

import bd.com.primebank.pib.altitudemobile.model.advertisement.Advertisement;

import java.util.ArrayList;

public class AdvertisementCache {
    public static ArrayList<Advertisement> advertisements = new ArrayList<>();
}
