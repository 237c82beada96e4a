/*
 * Empty class with no members or behavior.
 */
package com.velritia.sfa.webapiclient;

public class Snippet {

}
