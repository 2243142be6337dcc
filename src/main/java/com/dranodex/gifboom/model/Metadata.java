/*
 * Mutable holder for a name, title, rank and total, with a getter and a setter for each field and
 * no logic beyond plain field access.
 */
package com.dranodex.gifboom.model;

public class Metadata {

    private String name;
    private String title;
    private int rank;
    private int total;

    public String getName() {
        return name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRank() {
        return rank;
    }

    public int getTotal() {
        return total;
    }
}
