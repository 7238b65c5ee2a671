package za.co.weldedor.nerodecor.client.screen.chroma;

import za.co.weldedor.nerodecor.chroma.ChromaColor;

/**
 * HSV colour picker state: hue, saturation/value and brightness for the primary colour,
 * plus a secondary colour. Rendering and input are the host screen's job.
 */
final class ColourPicker {
    private double hue = 0.52;
    private double saturation = 0.85;
    private double value = 1.0;
    private int brightness = ChromaColor.MAX_BRIGHTNESS;

    /** The secondary colour, exchanged with the primary by {@link #swap()}. */
    private ChromaColor secondary = ChromaColor.of(0x8a, 0x5c, 0xff);

    ChromaColor primary() {
        return ChromaColor.fromHsv(hue, saturation, value, brightness);
    }

    ChromaColor secondary() { return secondary; }

    double hue() { return hue; }
    double saturation() { return saturation; }
    double value() { return value; }
    int brightness() { return brightness; }

    /**
     * The hue is capped just below 1, presumably so that it never wraps round to equal 0 at the
     * top of the slider.
     */
    void setHue(double hue) { this.hue = Math.max(0, Math.min(0.9999, hue)); }
    void setSaturationValue(double s, double v) {
        this.saturation = Math.max(0, Math.min(1, s));
        this.value = Math.max(0, Math.min(1, v));
    }
    void setBrightness(int brightness) { this.brightness = Math.max(0, Math.min(ChromaColor.MAX_BRIGHTNESS, brightness)); }

    /** Loads an existing colour in — inverse of {@link #primary()}; keeps the hue for greys and black. */
    void set(ChromaColor colour) {
        double[] hsv = colour.toHsv();
        // Greys and black have no meaningful hue, so the previous hue is kept; otherwise picking a
        // grey would snap the hue slider to 0.
        if (hsv[1] > 1e-4 && hsv[2] > 1e-4) hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        brightness = colour.brightness();
    }

    /**
     * The primary is captured before set() overwrites the HSV fields.
     */
    void swap() {
        ChromaColor p = primary();
        set(secondary);
        secondary = p;
    }
}
