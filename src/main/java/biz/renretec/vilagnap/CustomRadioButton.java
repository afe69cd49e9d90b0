/*
 * Immutable description of one radio-button row: a string resource for its label, a background
 * drawable resource, a color value for the text and whether the row starts checked.
 * RadioButtonGroupAdapter reads all four fields when it binds a row.
 */
package biz.renretec.vilagnap;

class CustomRadioButton {

    private final int nameResource;
    private final int bgResource;
    private final int textColor;
    private final boolean checked;

    CustomRadioButton(int nameResource, int bgResource, int textColor, boolean checked) {
        this.nameResource = nameResource;
        this.bgResource = bgResource;
        this.textColor = textColor;
        this.checked = checked;
    }

    int getBgResource() {
        return bgResource;
    }

    boolean isChecked() {
        return checked;
    }

    int getTextColor() {
        return textColor;
    }

    int getNameResource() {
        return nameResource;
    }
}
