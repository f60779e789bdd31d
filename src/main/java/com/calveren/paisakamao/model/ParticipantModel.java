/*
 * Gson model for the two sides of a match and its outcome: each participant's id, color, name and
 * picture, plus the winning color and winner id, with snake_case keys mapped through
 * SerializedName. It has a setter for every field, so code can build or change an instance after
 * parsing. success is kept as a String, holding whatever text the server sends, and stays null
 * when the key is missing. Integer fields default to zero.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class ParticipantModel {

    @SerializedName("parti1_id")
    private int parti1Id;

    @SerializedName("parti2_id")
    private int parti2Id;

    @SerializedName("parti1_color")
    private int parti1Color;

    @SerializedName("parti2_color")
    private int parti2Color;

    /**
     * Nothing here checks that wonColor or winnerId equals one of the two participants' colors or
     * ids.
     */
    @SerializedName("won_color")
    private int wonColor;

    @SerializedName("winner_id")
    private int winnerId;

    @SerializedName("parti1_name")
    private String parti1Name;

    @SerializedName("parti1_pic")
    private String parti1Pic;

    @SerializedName("parti2_name")
    private String parti2Name;

    @SerializedName("parti2_pic")
    private String parti2Pic;

    @SerializedName("success")
    private String success;

    // Getters and Setters
    public int getParti1Id() {
        return parti1Id;
    }

    public void setParti1Id(int parti1Id) {
        this.parti1Id = parti1Id;
    }

    public int getParti2Id() {
        return parti2Id;
    }

    public void setParti2Id(int parti2Id) {
        this.parti2Id = parti2Id;
    }

    public int getParti1Color() {
        return parti1Color;
    }

    public void setParti1Color(int parti1Color) {
        this.parti1Color = parti1Color;
    }

    public int getParti2Color() {
        return parti2Color;
    }

    public void setParti2Color(int parti2Color) {
        this.parti2Color = parti2Color;
    }

    public int getWonColor() {
        return wonColor;
    }

    public void setWonColor(int wonColor) {
        this.wonColor = wonColor;
    }

    public int getWinnerId() {
        return winnerId;
    }

    public void setWinnerId(int winnerId) {
        this.winnerId = winnerId;
    }

    public String getParti1Name() {
        return parti1Name;
    }

    public void setParti1Name(String parti1Name) {
        this.parti1Name = parti1Name;
    }

    public String getParti1Pic() {
        return parti1Pic;
    }

    public void setParti1Pic(String parti1Pic) {
        this.parti1Pic = parti1Pic;
    }

    public String getParti2Name() {
        return parti2Name;
    }

    public void setParti2Name(String parti2Name) {
        this.parti2Name = parti2Name;
    }

    public String getParti2Pic() {
        return parti2Pic;
    }

    public void setParti2Pic(String parti2Pic) {
        this.parti2Pic = parti2Pic;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
