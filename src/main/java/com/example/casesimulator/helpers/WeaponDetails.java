/*
 * A plain data holder for one item: image path, bitmap, text, rarity, category and quality codes,
 * case price and price. Each of the first three constructors fills a different subset of fields,
 * and the copy constructor carries every field over. The copy and getCopy methods keep a reference
 * to another instance. The constants are integer codes, nothing in the class checks fields against
 * them.
 */
package com.example.casesimulator.helpers;

import android.graphics.Bitmap;

public class WeaponDetails {
    /**
     * RAR_1 to RAR_8 are simply the values 1 to 8, and the same pattern holds for CAT_ and QUAL_
     * below.
     */
    public static final int RAR_1 = 1;
    public static final int RAR_2 = 2;
    public static final int RAR_3 = 3;
    public static final int RAR_4 = 4;
    public static final int RAR_5 = 5;
    public static final int RAR_6 = 6;
    public static final int RAR_7 = 7;
    public static final int RAR_8 = 8;

    public static final int CAT_1 = 1;
    public static final int CAT_2 = 2;
    public static final int CAT_3 = 3;
    public static final int CAT_4 = 4;
    public static final int CAT_5 = 5;
    public static final int CAT_6 = 6;
    public static final int CAT_7 = 7;
    public static final int CAT_8 = 8;

    public static final int QUAL_1 = 1;
    public static final int QUAL_2 = 2;
    public static final int QUAL_3 = 3;
    public static final int QUAL_4 = 4;
    public static final int QUAL_5 = 5;

    /**
     * Transient fields (index, bitmap, mCopy) are skipped by serializers that honor the modifier.
     */
    public String path;
    public transient int index;
    public String text;
    public int rarity;
    public int category;
    /**
     * Only the copy constructor sets quality, copying it, so a new item has 0, outside QUAL_1 to
     * QUAL_5, until assigned.
     */
    public int quality;
    public float casePrice;
    public transient Bitmap bitmap;
    public float price;

    /**
     * Sets index and casePrice but leaves price at 0, text null and quality 0.
     */
    public WeaponDetails(String path, Bitmap bitmap, int index, int rarity, float casePrice, int category){
        this.path = path;
        this.bitmap = bitmap;
        this.index = index;
        this.casePrice = casePrice;
        this.rarity = rarity;
        this.category = category;
    }

    /**
     * Sets price instead of casePrice, so index and casePrice stay 0 and text stays null.
     */
    public WeaponDetails(String path, Bitmap bitmap, int rarity, float price, int category){
        this.path = path;
        this.bitmap = bitmap;
        this.price = price;
        this.rarity = rarity;
        this.category = category;
    }

    /**
     * Takes no bitmap, so getBitmap returns null for items built here, and both prices start at 0.
     */
    public WeaponDetails(String path, String text, int rarity,  int category){
        this.path = path;
        this.text = text;
        this.rarity = rarity;
        this.category = category;
    }

    /**
     * The Bitmap reference is shared, not duplicated, so both objects point at one image; mCopy is
     * not carried over and starts null.
     */
    public WeaponDetails(WeaponDetails weapon){
        this.path = weapon.path;
        this.bitmap = weapon.bitmap;
        this.index = weapon.index;
        this.price = weapon.price;
        this.rarity = weapon.rarity;
        this.category = weapon.category;
        this.casePrice = weapon.casePrice;
        this.text = weapon.text;
        this.quality = weapon.quality;
    }

    private transient WeaponDetails mCopy;

    /**
     * Stores the given object itself, so later changes to it show through getCopy; getCopy returns
     * null until this is called.
     */
    public void copy(WeaponDetails weapon){
        mCopy = weapon;
    }

    public WeaponDetails getCopy(){
        return mCopy;
    }

    public int getRarity() {
        return rarity;
    }

    public int getIndex() {
        return index;
    }

    public float getCasePrice() {
        return casePrice;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Accepts any int, with no check against the QUAL_ range.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }
}
