package com.example.casesimulator.helpers;

import android.graphics.Bitmap;

/**
 * One case of assets/cases: its file name (with extension, or the folder name in the daily game),
 * price, type and, in the daily game, its scaled image.
 */
public class CaseDetails {
    public static final int FREE = 0;
    public static final int PRICEY = 1;
    public static final int REWARDED = 2;

    public int id;
    public int price;
    public int type;
    public String caseName;
    public Bitmap bmp;

    public CaseDetails(int id, int price, int type, String caseName) {
        this.id = id;
        this.price = price;
        this.type = type;
        this.caseName = caseName;
    }

    public CaseDetails(int id, int price, int type, String caseName, Bitmap bmp) {
        this(id, price, type, caseName);
        this.bmp = bmp;
    }
}
