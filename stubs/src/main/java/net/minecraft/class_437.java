package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's Screen (class_437): keeps its buttons and draws their labels. */
public class class_437 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public final class_327 field_22793 = new class_327();
    private final List<class_4185> widgets = new ArrayList<>();

    /**
     * Title dropped; Minecraft keeps it.
     */
    protected class_437(class_2561 title) {
    }

    /** Called when the screen is shown: takes the window's size and adds its widgets anew. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 widget : widgets) {
            widget.render(context, field_22793);
        }
    }

    protected <T extends class_4185> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<class_4185> widgets() {
        return widgets;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25422() {
        return true;
    }
}
