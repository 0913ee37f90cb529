/*
 * Maps a calorie count to a food picture, given either as a drawable resource id or as an image
 * address string. All three methods use the same ten ascending thresholds, 200 apart. Each method
 * tests the thresholds from lowest to highest and takes the first band whose upper bound is above
 * the value, so every band runs from its lower bound up to, but not including, its upper bound.
 * The class holds no state beyond these constants.
 */
package com.raldatix.lookuptable;

import com.raldatix.runniiapp.R;

public class FoodImg {
    // Calorie thresholds separating the food pictures
    private static final int FOOD_LEVEL1 = 200;
    private static final int FOOD_LEVEL2 = 400;
    private static final int FOOD_LEVEL3 = 600;
    private static final int FOOD_LEVEL4 = 800;
    private static final int FOOD_LEVEL5 = 1000;
    private static final int FOOD_LEVEL6 = 1200;
    private static final int FOOD_LEVEL7 = 1400;
    private static final int FOOD_LEVEL8 = 1600;
    private static final int FOOD_LEVEL9 = 1800;
    /**
     * The top bound, so any calorie value of 2000 or more lands in the last picture band.
     */
    private static final int FOOD_LEVEL10 = 2000;

    /**
     * Returns a drawable id, with the value 450 failing the tests against 200 and 400 and passing
     * the one against 600, so it gets pic_food_2; anything below 200, including zero and negative
     * counts, gets noimg.
     */
    public int Food(int calorie) {
        int index;
        // The comparison is strict, so a value equal to a threshold moves up a band, and 200 gets
        // pic_food_1 rather than noimg.
        if(calorie<FOOD_LEVEL1){
            index = R.drawable.noimg;}
        else if(calorie<FOOD_LEVEL2){
            index = R.drawable.pic_food_1;}
        else if(calorie<FOOD_LEVEL3){
            index = R.drawable.pic_food_2;}
        else if(calorie<FOOD_LEVEL4){
            index = R.drawable.pic_food_3;}
        else if(calorie<FOOD_LEVEL5){
            index = R.drawable.pic_food_4;}
        else if(calorie<FOOD_LEVEL6){
            index = R.drawable.pic_food_5;}
        else if(calorie<FOOD_LEVEL7){
            index = R.drawable.pic_food_6;}
        else if(calorie<FOOD_LEVEL8){
            index = R.drawable.pic_food_7;}
        else if(calorie<FOOD_LEVEL9){
            index = R.drawable.pic_food_8;}
        else if(calorie<FOOD_LEVEL10){
            index = R.drawable.pic_food_9;}
        else{
            index = R.drawable.pic_food_10;}
        return index;
    }

    /**
     * Uses the same bands as Food but returns an address string, so 1999 gets the ninth .png
     * address; values below 200 get a fixed address that is not one of the ten .png links.
     */
    public String Foodurl(int calorie) {
        String index;
        if(calorie<FOOD_LEVEL1){
            index = "http://app-home.example/";}
        else if(calorie<FOOD_LEVEL2){
            index = "http://i.imgur.com/3ZjAdRE.png";}
        else if(calorie<FOOD_LEVEL3){
            index = "http://i.imgur.com/kzZZYpr.png";}
        else if(calorie<FOOD_LEVEL4){
            index = "http://i.imgur.com/7fPEOlu.png";}
        else if(calorie<FOOD_LEVEL5){
            index = "http://i.imgur.com/MIXEUl4.png";}
        else if(calorie<FOOD_LEVEL6){
            index = "http://i.imgur.com/OgQ2MSM.png";}
        else if(calorie<FOOD_LEVEL7){
            index = "http://i.imgur.com/BViLaBw.png";}
        else if(calorie<FOOD_LEVEL8){
            index = "http://i.imgur.com/B3vap4R.png";}
        else if(calorie<FOOD_LEVEL9){
            index = "http://i.imgur.com/j1ENUJp.png";}
        else if(calorie<FOOD_LEVEL10){
            index = "http://i.imgur.com/DoTOfIF.png";}
        else{
            index = "http://i.imgur.com/Xdgp1Xv.png";}
        return index;
    }

    /**
     * Matches Food in every band except the lowest, where values below 200 get pic_food instead of
     * noimg, so a caller always receives a food picture.
     */
    public int Food2(int calorie) {
        int index;
        if (calorie < FOOD_LEVEL1) {
            index = R.drawable.pic_food;
        } else if (calorie < FOOD_LEVEL2) {
            index = R.drawable.pic_food_1;
        } else if (calorie < FOOD_LEVEL3) {
            index = R.drawable.pic_food_2;
        } else if (calorie < FOOD_LEVEL4) {
            index = R.drawable.pic_food_3;
        } else if (calorie < FOOD_LEVEL5) {
            index = R.drawable.pic_food_4;
        } else if (calorie < FOOD_LEVEL6) {
            index = R.drawable.pic_food_5;
        } else if (calorie < FOOD_LEVEL7) {
            index = R.drawable.pic_food_6;
        } else if (calorie < FOOD_LEVEL8) {
            index = R.drawable.pic_food_7;
        } else if (calorie < FOOD_LEVEL9) {
            index = R.drawable.pic_food_8;
        } else if (calorie < FOOD_LEVEL10) {
            index = R.drawable.pic_food_9;
        } else {
            index = R.drawable.pic_food_10;
        }
        return index;
    }
}
