/*
 * Holds, as a plain object, the description of an input that the annotation-shaped TaskerInput
 * interface otherwise expresses, so editors can be built for inputs defined at runtime. Chained
 * setters fill the text, icon, option and flag fields. The TaskerInput methods then either forward
 * to those fields or return fixed answers. The int members Name, Hint, Description, DefaultValue
 * and Icon return 0, and the editor reads the text through the plain getters instead.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import android.graphics.Bitmap;

import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.annotation.Annotation;

public class TaskerInputGenerated implements TaskerInput {
    private String description;
    private String defaultValue;
    private String hint;
    /**
     * Read by getTile and used by the editor as the preference title.
     */
    private String tile;
    private Bitmap icon;
    /**
     * Raw option strings, each parsed later as key:value; a null array is replaced inside
     * Options().
     */
    private String[] options;
    private boolean isFile;
    private boolean isFileMultiple;
    private boolean isFileIPack;
    private String fileType;
    private boolean isColor;
    /**
     * Set by setOrder and reported through both Order and getOrder.
     */
    private int order;
    private boolean isAppPackage;
    private boolean isAppName;

    public String getDescription() {
        return description;
    }

    /**
     * Setters return this so a whole description can be built in one chained expression.
     */
    public TaskerInputGenerated setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public TaskerInputGenerated setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public String getHint() {
        return hint;
    }

    public TaskerInputGenerated setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public String getTile() {
        return tile;
    }

    public TaskerInputGenerated setTile(String tile) {
        this.tile = tile;
        return this;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public TaskerInputGenerated setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public boolean IsFileURL() {
        // Reported as true whatever the isFile flag holds, as is IsFileLocal below.
        return true;
    }

    @Override
    public int DefaultValue() {
        // Zero is returned for every int member of the interface except Order, which reads the
        // order field.
        return 0;
    }

    @Override
    public int Description() {
        return 0;
    }

    @Override
    public boolean HasColorTransparency() {
        return false;
    }

    @Override
    public int Hint() {
        return 0;
    }

    @Override
    public int Icon() {
        return 0;
    }

    @Override
    public boolean IsCategory() {
        return false;
    }

    @Override
    public boolean IsFileLocal() {
        return true;
    }

    @Override
    public boolean IsHidden() {
        return false;
    }

    @Override
    public boolean IsOptionsMultiple() {
        return false;
    }

    @Override
    public boolean IsScreen() {
        return false;
    }

    @Override
    public boolean IsSeparator() {
        return false;
    }

    @Override
    public boolean IsSound() {
        return false;
    }

    @Override
    public boolean IsVibration() {
        return false;
    }

    @Override
    public int Name() {
        return 0;
    }

    @Override
    public String ObjectKey() {
        // No object key, change callback, blurb or dynamic options source is provided. Each of
        // these returns null, so the options check in isRightType depends on Options alone.
        return null;
    }

    @Override
    public String OnPrefChanged() {
        return null;
    }

    @Override
    public String OptionsBlurb() {
        return null;
    }

    @Override
    public String OptionsDynamic() {
        return null;
    }

    @Override
    public int Order() {
        return order;
    }

    @Override
    public boolean IsColor() {
        // The flag members forward to the matching getters, so values given to setColor, setFile
        // and the similar setters reach the interface.
        return isColor();
    }

    @Override
    public boolean IsFile() {
        return isFile();
    }

    public boolean getIsAppPackage() {
        return isAppPackage;
    }

    public TaskerInputGenerated setIsAppPackage(boolean isAppPackage) {
        this.isAppPackage = isAppPackage;
        return this;
    }

    @Override
    public boolean IsAppPackage() {
        return getIsAppPackage();
    }

    public boolean getIsAppName() {
        return isAppName;
    }

    public TaskerInputGenerated setIsAppName(boolean isAppName) {
        this.isAppName = isAppName;
        return this;
    }

    @Override
    public boolean IsAppName() {
        return getIsAppName();
    }

    @Override
    public boolean IsFileMultiple() {
        return isFileMultiple();
    }

    @Override
    public boolean IsFileIpack() {
        return isFileIPack();
    }

    @Override
    public String FileType() {
        return getFileType();
    }

    @Override
    public String[] Options() {
        String[] result = getOptions();
        // When no options were set, a one-element array holding a fixed literal is returned, so
        // callers of Options never receive null. getOptions still returns the raw null.
        if (result == null) result = new String[]{"!)!$)=!\"/$)=/)!="};
        return result;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // No annotation type is reported, since instances are built directly rather than read from
        // an annotation.
        return null;
    }

    public int getOrder() {
        return order;
    }

    public TaskerInputGenerated setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isColor() {
        return isColor;
    }

    public TaskerInputGenerated setColor(boolean color) {
        isColor = color;
        return this;
    }

    public boolean isFile() {
        return isFile;
    }

    public TaskerInputGenerated setFile(boolean file) {
        isFile = file;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public TaskerInputGenerated setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public boolean isFileMultiple() {
        return isFileMultiple;
    }

    public TaskerInputGenerated setFileMultiple(boolean fileMultiple) {
        isFileMultiple = fileMultiple;
        return this;
    }

    public boolean isFileIPack() {
        return isFileIPack;
    }

    public TaskerInputGenerated setFileIPack(boolean fileIPack) {
        isFileIPack = fileIPack;
        return this;
    }

    public String[] getOptions() {
        return options;
    }

    /**
     * Stores the array itself without copying, so later changes to it show through Options.
     */
    public TaskerInputGenerated setOptions(String[] options) {
        this.options = options;
        return this;
    }
}
