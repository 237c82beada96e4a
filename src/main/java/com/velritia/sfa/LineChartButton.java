/*
 * A selectable label button for a line chart that inflates its own layout into itself. setSelected
 * and setDeselected record the pressed state and redraw the background and text color to match.
 */
package com.velritia.sfa;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

class LineChartButton extends LinearLayout
{
    protected Context context;
    public boolean isPressed;
    LinearLayout backgroundView;
    TextView label;
    LayoutInflater layoutInflater;


    public LineChartButton(Context context)
    {
        super(context);

        this.context = context;
        // The layout is inflated in the constructor, so label and backgroundView exist before
        // setText or redraw can be called.
        viewDidLoad();
    }


    protected void viewDidLoad()
    {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.line_chart_button, this);

        backgroundView = (LinearLayout) findViewById(R.id.line_chart_button_background);
        label = (TextView) findViewById(R.id.line_chart_button_text);
    }


    public void setText(String text)
    {
        label.setText(text);
    }


    public void setSelected()
    {
        isPressed = true;

        redraw();
    }


    public void setDeselected()
    {
        isPressed = false;

        redraw();
    }


    /**
     * The pressed state shows the pb background with white text, and the unpressed state shows the
     * b background with black text.
     */
    protected void redraw()
    {
        if (isPressed)
        {
            backgroundView.setBackgroundResource(R.drawable.pb);
            label.setTextColor(Color.WHITE);
        }
        else
        {
            backgroundView.setBackgroundResource(R.drawable.b);
            label.setTextColor(Color.BLACK);
        }
    }
}
