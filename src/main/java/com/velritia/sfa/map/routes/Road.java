/*
 * Holds one road's geometry as getRoute fills it; it has no behaviour of its own.
 */
package com.velritia.sfa.map.routes;

/**
 * A road between two points as the directions service returns it: mRoute holds its points in
 * driving order as {longitude, latitude} pairs. Empty, never null, when no road was found.
 */
public class Road {
    public double[][] mRoute = new double[0][];
}
