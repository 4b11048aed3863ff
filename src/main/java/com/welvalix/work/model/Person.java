/*
 * Name and mobile pair, with data listing people.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class Person {
    public String name;
    public String mobile;

    public ArrayList<Person> data;
}
