/*
 * Plain holder for a line chart's titles, axis labels, legend labels and value arrays, filled
 * through direct field access.
 */
package com.velritia.sfa;

import java.util.List;

class LineChartDataSource
{
    public String mainTitle;
    public String secondTitle;
    public List<String> xLabels;
    public List<String> yLabels;
    public List<String> legendLabels;
    public List<double[]> xValues;
    public List<double[]> yValues;
}
