/*
 * Builds an Android notification that shows a table of text and image cells, rendered through
 * RemoteViews into a collapsed and an expanded layout. The getForTable overloads either fill a
 * NotificationTable from flat arrays of texts and commands or render a table that is already
 * filled. Rendering sets header texts, background and icon on both layouts, then inflates one row
 * layout per row with one cell layout per cell and adds it to the expanded layout. Selected cells
 * also go into the collapsed layout. Cell widths come from the table's configured widths or, when
 * none are set, from measuring the content in findAutoSizes. The nested NotificationTable,
 * NotificationTableRow and NotificationTableCell classes hold configuration and content behind
 * fluent setters.
 */
package com.fenvolia.common8;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.UtilScreen;
import com.fenvolia.common.action.Func3;
import com.fenvolia.common.web.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationInfoTable extends NotificationInfo {

    /**
     * Private, so the class is reached only through its static methods; it hands the application
     * context to the base class.
     */
    private NotificationInfoTable() {
        super(App.getContext());
    }

    /**
     * Passes reuseRows as null, which the full overload treats as false, so cells fill rows left
     * to right.
     */
    public static NotificationInfo getForTable(NotificationTable notificationTable, int columns, String[] cellTexts, String[] cellCommands) {
        return getForTable(notificationTable, columns, cellTexts, cellCommands, null);
    }

    /**
     * Distributes the flat cellTexts array into rows of the table. Without reuseRows, every
     * `columns` cells start a new row: 5 texts with columns 2 give rows [0,1], [2,3], [4]. With
     * reuseRows, i % columns selects a row index, so the data is transposed and appended onto
     * existing rows. From an empty table, 5 texts with columns 2 put texts 0, 2 and 4 in row 0 and
     * texts 1 and 3 in row 1; a row is created only when the table has fewer rows than that index.
     * columns must be positive for the modulo.
     */
    public static NotificationInfo getForTable(NotificationTable notificationTable, int columns, String[] cellTexts, String[] cellCommands, Boolean reuseRows) {
        if (reuseRows == null) reuseRows = false;
        NotificationTableRow currentRow = null;
        int currentColumn = 0;
        for (int i = 0; i < cellTexts.length; i++) {
            String cellText = cellTexts[i];
            String cellCommand = null;
            // A shorter cellCommands array leaves the remaining cells with a null command.
            if (cellCommands.length > i) cellCommand = cellCommands[i];
            currentColumn = i % columns;
            if (!reuseRows) {
                if (currentColumn == 0) {
                    currentRow = new NotificationTableRow();
                    notificationTable.addRow(currentRow);
                }
            } else {
                if (currentColumn >= notificationTable.getRows().size()) {
                    currentRow = new NotificationTableRow();
                    notificationTable.addRow(currentRow);
                } else {
                    currentRow = notificationTable.getRows().get(currentColumn);
                }
            }
            currentRow.addCell(new NotificationTableCell().setText(cellText).setCommand(cellCommand));
        }
        // Trims from the front, so only the most recently added getMaxRows() rows remain; with no
        // limit set, getMaxRows is Integer.MAX_VALUE and nothing is removed.
        while (notificationTable.getRows().size() > notificationTable.getMaxRows()) {
            notificationTable.getRows().remove(0);
        }
        return getForTable(notificationTable);
    }

    /**
     * Measures each column's widest content and writes that width into every cell of the column.
     * Image cells use the bitmap width. Text cells are converted by html(false, ...) and measured
     * with a fresh TextView's default paint, so the result is in pixels at the default text size,
     * not the table's textSize. A column is a cell's position within its row, so rows of unequal
     * length share widths by position. For example, rows ["ab","x"] and ["abcd"] give column 0 the
     * width of "abcd" and column 1 the width of "x".
     */
    private static void findAutoSizes(NotificationTable table) {
        App context = App.getContext();
        TextView textView = new TextView(context);
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        HashMap<Integer, Integer> mapColumnToWidth = new HashMap<>();
        for (NotificationTableRow row : table.getRows()) {
            int columnIndex = 0;
            for (NotificationTableCell cell : row.getCells()) {
                int testWidth;
                if (cell.isImage()) {
                    // isImage() is true only after a bitmap loaded; getImage(null) returns the
                    // bitmap loaded without a width limit, reloading it if it was last loaded for
                    // another width.
                    testWidth = cell.getImage(null).getWidth();
                } else {
                    String cellText = cell.getText();
                    cellText = html(false, cellText).toString();
                    textPaint.getTextBounds(cellText, 0, cellText.length(), bounds);
                    testWidth = bounds.width();
                }
                Integer previousWidth = mapColumnToWidth.get(columnIndex);
                // Keeps the running maximum for the column; the first cell seen in a column sets
                // it.
                if (previousWidth == null || previousWidth < testWidth)
                    previousWidth = testWidth;
                mapColumnToWidth.put(columnIndex, previousWidth);
                columnIndex++;
            }
        }
        // Second pass: for each measured column, walks all rows and sets the width on the cell at
        // that position.
        for (Integer columnIndex : mapColumnToWidth.keySet()) {
            for (NotificationTableRow row : table.getRows()) {
                int columnIndexCurrent = 0;
                for (NotificationTableCell cell : row.getCells()) {
                    if (columnIndexCurrent == columnIndex) {
                        cell.setWidth(mapColumnToWidth.get(columnIndex));
                    }
                    columnIndexCurrent++;
                }
            }
        }
    }

    /**
     * Renders a filled table into a NotificationInfo. Each row takes its height from
     * heights[rowIndex] and each cell its width and alignment from widths[col] and
     * alignments[col]. When an array is shorter, the variable keeps the last value read, because
     * it is never reset. With widths [100,60] and three columns, the widths are 100, 60, 60. With
     * heights [30] and three rows, every row is 30 high.
     */
    @SuppressLint("NewApi")
    public static NotificationInfo getForTable(NotificationTable notificationTable) {
        App context = App.getContext();
        String packageName = context.getPackageName();
        RemoteViews smallContentView = new RemoteViews(packageName, R.layout.notification_table);
        RemoteViews bigContentView = new RemoteViews(packageName, R.layout.notification_table_expanded);
        String title = notificationTable.getTitle();
        setTexts(smallContentView, notificationTable);
        setTexts(bigContentView, notificationTable);
        setBackgroundColor(smallContentView, notificationTable);
        setBackgroundColor(bigContentView, notificationTable);
        ArrayList<NotificationTableRow> rows = notificationTable.getRows();
        Integer textColor = notificationTable.getTextColorInt();
        Integer textSize = notificationTable.getTextSizeInt();
        Integer imageSize = notificationTable.getImageSize();
        String icon = notificationTable.getIcon();
        Bitmap iconBitmap = notificationTable.getIconBitmap();
        // Icon sizes of 48dp and 32dp converted to pixels for the current screen density.
        Integer iconSize = UtilScreen.dpToPixels(context, 48);
        Integer iconSizeSmall = UtilScreen.dpToPixels(context, 32);
        String iconCommand = notificationTable.getIconCommand();
        Func3<String, Boolean, PendingIntent> pendingIntentGetter = notificationTable.getPendingIntentGetter();
        PendingIntent pendingIntent = null;
        // The icon gets a click intent only when iconCommand is set; the getter receives false as
        // its flag. Any exception is printed and leaves the icon without a click action.
        if (Util.isNotEmpty(iconCommand)) {
            try {
                pendingIntent = pendingIntentGetter.call(iconCommand, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The collapsed layout's call loads the bitmap at the 48dp sizes unless the table has a
        // preset one. Its result is passed into the expanded layout's call, which reuses it, so
        // the 32dp sizes matter only when the first call produced no bitmap. The final bitmap
        // becomes the large icon.
        iconBitmap = setIcon(context, bigContentView, icon, setIcon(context, smallContentView, icon, iconBitmap, iconSize, iconSize, pendingIntent), iconSizeSmall, iconSizeSmall, pendingIntent);
        // getCellWidth may run findAutoSizes when no widths are configured and caches the result
        // on the table.
        Integer[] heights = notificationTable.getCellHeight();
        Integer[] widths = notificationTable.getCellWidth();
        Alignment[] alignments = notificationTable.getTextAlignments();
        int rowsCount = 0;
        // Index 0 is always present, because the getters substitute defaults for empty arrays.
        Integer height = heights[0];
        Integer width = widths[0];
        Alignment alignment = alignments[0];
        for (NotificationTableRow row : rows) {
            RemoteViews rowView = createRow(context);
            if (heights.length > rowsCount) height = heights[rowsCount];
            int columnsCount = 0;
            for (NotificationTableCell cell : row.getCells()) {
                if (widths.length > columnsCount) width = widths[columnsCount];
                if (alignments.length > columnsCount) alignment = alignments[columnsCount];
                String cellText = cell.getText();
                boolean cellIsImage = cell.isImage();
                Integer imageWidth = width;
                Bitmap bitmap = null;
                // An image cell is capped at the table's imageSize (dp converted to pixels) when
                // one is set, otherwise at the column width.
                if (cellIsImage) {
                    if (imageSize != null) imageWidth = UtilScreen.dpToPixels(context, imageSize);
                    bitmap = cell.getImage(imageWidth);
                }
                int idRowToShow = getElementToShowResId(cellText, alignment, cellIsImage);

                // An explicit intent together with an action type takes priority. Otherwise the
                // table's getter is called with the cell's command and true as its flag. On
                // failure the exception is printed and the cell gets the non-clickable layout.
                PendingIntent cellPendingIntent = null;
                try {
                    Intent intent = cell.getIntent();
                    NotificationInfoActionType intentActionType = cell.getIntentActionType();
                    if (intent != null && intentActionType != null) {
                        cellPendingIntent = NotificationInfo.getActionPendingIntent(intent, intentActionType, null, false);
                    } else if (pendingIntentGetter != null) {
                        cellPendingIntent = pendingIntentGetter.call(cell.command, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RemoteViews cellView = createCell(context, height, width, alignment, idRowToShow, cellIsImage, cellPendingIntent);
                // Text cells show html-converted text; color and size (in sp) are applied only
                // when the table sets them.
                if (!cellIsImage) {
                    CharSequence text = html(false, cellText);
                    cellView.setTextViewText(idRowToShow, text);
                    if (textColor != null)
                        cellView.setTextColor(idRowToShow, textColor);
                    if (textSize != null)
                        cellView.setTextViewTextSize(idRowToShow, TypedValue.COMPLEX_UNIT_SP, textSize);
                } else {
                    cellView.setImageViewBitmap(idRowToShow, bitmap);
                    // When the image is narrower than the column, the leftover width becomes
                    // padding. Top and bottom each get half of it, and alignment places the
                    // horizontal part. Width 100 with imageWidth 60 gives extraPadding 40 and 20
                    // top and bottom. Right puts 40 on the left, Center 20 on each side, Left 40
                    // on the right.
                    if (imageWidth < width && Api.isMin(Build.VERSION_CODES.JELLY_BEAN)) {
                        int extraPadding = width - imageWidth;
                        int paddingTop = extraPadding / 2;
                        int paddingRight = 0;
                        int paddingBottom = paddingTop;
                        int paddingLeft = 0;
                        switch (alignment) {
                            case Right:
                                paddingLeft = extraPadding;
                                break;
                            case Center:
                                paddingRight = paddingTop;
                                paddingLeft = paddingTop;
                                break;
                            case Left:
                                paddingRight = extraPadding;
                                break;
                        }
                        cellView.setViewPadding(idRowToShow, paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                }
                // Besides its row, a cell goes straight into the collapsed layout's root when its
                // text is non-empty and its row is marked showInSmall. The collapsed view
                // therefore lists those cells directly rather than inside row layouts.
                rowView.addView(R.id.row_root, cellView);
                if (Util.isNotEmpty(cellText) && row.isShowInSmall()) {
                    smallContentView.addView(R.id.notification_table_root, cellView);
                }
                columnsCount++;
            }
            bigContentView.addView(R.id.notification_table_root, rowView);
            rowsCount++;
        }

        // Plain text for the notification: cells whose text is a web or file path are skipped,
        // cells in a row are joined with spaces, and rows are joined with spaces. Rows [A, B] and
        // [image path, C] give "A B C".
        String smallText = Util.getCsvFromArrayListObject(notificationTable.getRows(), " ", row -> Util.getCsvFromArrayListObject(UtilList.where(row.getCells(), cell -> !UtilFile.isWebOrFilePath(cell.getText())), " ", cell -> cell.getText()));

        String id = notificationTable.getId();
        NotificationInfo notification = new NotificationInfo(context).setId(id).setTitle(title).setText(smallText).setLargeIconBitmap(iconBitmap).setCollapsedView(smallContentView).setExpandedView(bigContentView);
        // With an id set, any notification posted under that id is cancelled, and the calling
        // thread blocks for 1000 ms before the new one is returned.
        if (Util.isNotEmpty(id)) {
            notification.cancel();

            Util.sleep(1000L);
        }
        return notification;
    }

    /**
     * Text cells use one of three text view ids chosen by alignment; image cells always use
     * R.id.image, and their alignment is applied as gravity in createCell instead.
     */
    private static int getElementToShowResId(String cellText, Alignment alignment, boolean cellIsImage) {
        int idRowToShow = R.id.text_left;
        if (!cellIsImage) {
            switch (alignment) {
                case Left:
                    idRowToShow = R.id.text_left;
                    break;
                case Center:
                    idRowToShow = R.id.text_center;
                    break;
                case Right:
                    idRowToShow = R.id.text_right;
                    break;
            }
        } else
            idRowToShow = R.id.image;
        return idRowToShow;
    }

    /**
     * Hides the icon view when the icon string is empty, so a preset bitmap is displayed only if
     * icon is non-empty too. Otherwise it shows the supplied bitmap or loads one from icon. The
     * click intent is attached either way, and the bitmap is returned so the caller can reuse it.
     */
    private static Bitmap setIcon(App context, RemoteViews bigContentView, String icon, Bitmap iconBitmap, int iconSize, int iconSizeSmall, PendingIntent pendingIntent) {
        int id = R.id.notificationImage;
        if (Util.isEmpty(icon))
            bigContentView.setViewVisibility(id, View.GONE);
        else {
            iconBitmap = iconBitmap != null ? iconBitmap : ImageManager.getImage(context, icon, iconSize, iconSizeSmall);
            bigContentView.setImageViewBitmap(id, iconBitmap);
        }
        if (pendingIntent != null) {
            bigContentView.setOnClickPendingIntent(id, pendingIntent);
        }
        return iconBitmap;
    }

    /**
     * With neither a color nor an image set, the layout keeps its own background. A color is
     * applied to R.id.notification_root through its setBackgroundColor method. A set image is
     * loaded into R.id.backgroundImage, and an unset image hides that view.
     */
    @SuppressLint("NewApi")
    private static void setBackgroundColor(RemoteViews bigContentView, NotificationTable notificationTable) {
        Integer backgroundColor = notificationTable.getBackgroundColorInt();
        String backgroundImage = notificationTable.getBackgroundImage();
        if (backgroundColor == null && Util.isEmpty(backgroundImage)) return;
        if (backgroundColor != null) bigContentView.setInt(R.id.notification_root, "setBackgroundColor", backgroundColor);
        if (Util.isNotEmpty(backgroundImage)) {
            Bitmap image = ImageManager.getImage(App.getContext(), backgroundImage);
            bigContentView.setImageViewBitmap(R.id.backgroundImage, image);
        } else
            bigContentView.setViewVisibility(R.id.backgroundImage, View.GONE);
    }

    //region Content
    private static void setTexts(RemoteViews bigContentView, NotificationTable notificationTable) {

        Integer textColor = notificationTable.getTextColorInt();

        String title = notificationTable.getTitle();
        // Header views use the table's text color but never a size, since null is passed for it;
        // setText hides any whose text is empty.
        setText(bigContentView, textColor, null, htmlDetect(title), R.id.textViewTitle);

        CharSequence subText = htmlDetect(notificationTable.getSubtext());
        setText(bigContentView, textColor, null, subText, R.id.textViewSubText);
        // Visibility is decided by the subtext while the bullet is what gets displayed, so the
        // separator appears only when there is a subtext.
        setText(bigContentView, textColor, null, subText, R.id.textViewDot, " \u2022 ");

        String extraText = notificationTable.getExtraText();
        setText(bigContentView, textColor, null, htmlDetect(extraText), R.id.extraText);
    }

    /**
     * The text that decides visibility is the same text that is displayed.
     */
    private static void setText(RemoteViews bigContentView, Integer textColor, Integer textSize, CharSequence text, int id) {
        setText(bigContentView, textColor, textSize, text, id, text);
    }

    /**
     * An empty text sets the view to GONE so it takes no space. Otherwise textToSet is shown, with
     * color applied when given and size applied in sp only when Api.isMin(JELLY_BEAN) holds.
     */
    @SuppressLint("NewApi")
    private static void setText(RemoteViews bigContentView, Integer textColor, Integer textSize, CharSequence text, int id, CharSequence textToSet) {
        if (Util.isEmpty(text))
            bigContentView.setViewVisibility(id, View.GONE);
        else {
            bigContentView.setTextViewText(id, textToSet);
            if (textColor != null)
                bigContentView.setTextColor(id, textColor);
            if (textSize != null && Api.isMin(Build.VERSION_CODES.JELLY_BEAN))
                bigContentView.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
    //endregion

    //region Create layouts
    private static RemoteViews createRow(Context context) {
        // A fresh row layout; getForTable appends cell layouts to its R.id.row_root.
        return new RemoteViews(context.getPackageName(), R.layout.notification_table_row);
    }

    /**
     * The layout variant depends on whether a click intent exists, and the chosen child view is
     * made visible. Image cells get gravity from the alignment on the cell root. Text cells get
     * maximum, exact and minimum height and width set to the same pixel values, so the cell stays
     * at that size whatever its text length. The click intent, if any, is bound to the cell root.
     */
    private static RemoteViews createCell(Context context, int height, int width, Alignment alignment, int idRowToShow, boolean isImage, PendingIntent pendingIntent) {
        RemoteViews cellView = new RemoteViews(context.getPackageName(), (pendingIntent == null ? R.layout.notification_table_cell_not_clickable : R.layout.notification_table_cell_clickable));
        cellView.setViewVisibility(idRowToShow, View.VISIBLE);
        if (isImage) {
            cellView.setInt(R.id.cell_root, "setGravity", alignment.getGravity());
        } else {
            cellView.setInt(idRowToShow, "setMaxHeight", height);
            cellView.setInt(idRowToShow, "setMaxWidth", width);

            cellView.setInt(idRowToShow, "setHeight", height);
            cellView.setInt(idRowToShow, "setWidth", width);

            cellView.setInt(idRowToShow, "setMinHeight", height);
            cellView.setInt(idRowToShow, "setMinWidth", width);
        }
        if (pendingIntent != null) {
            cellView.setOnClickPendingIntent(R.id.cell_root, pendingIntent);
        }
        return cellView;

    }
    //endregion

    //region Classes
    public static class NotificationTable {
        /**
         * Fallback sizes: DEFAULT_HEIGHT replaces unparsable height entries and a missing height
         * list; DEFAULT_WIDTH null leaves unparsable width entries null.
         */
        public static final Integer DEFAULT_HEIGHT = 25;
        public static final Integer DEFAULT_WIDTH = null;
        /**
         * Created lazily by getRows; rows are rendered in list order.
         */
        private ArrayList<NotificationTableRow> rows;
        private String title;
        private String id;
        /**
         * One alignment per column index; columns beyond the array reuse the last one.
         */
        private Alignment[] textAlignments;
        private String subtext;
        /**
         * Per-row heights and per-column widths, stored in pixels after the constructors convert
         * from dp.
         */
        private Integer[] cellHeight;
        private Integer[] cellWidth;
        private String icon;
        /**
         * Color strings are parsed by Util.parseColor each time the Int getters are called.
         */
        private String backgroundColor;
        private String backgroundImage;
        private String textColor;
        private String extraText;
        private Integer imageSize;
        private String textSize;
        private Bitmap iconBitmap;
        /**
         * Called with a command and a flag: false for the icon command and true for cell commands.
         */
        private Func3<String, Boolean, PendingIntent> pendingIntentGetter;
        private String iconCommand;
        /**
         * Null means unlimited; see getMaxRows.
         */
        private Integer maxRows;

        /**
         * Takes comma-separated dp values, for example "30,20" for two row heights, which are
         * parsed and then converted to pixels.
         */
        public NotificationTable(String cellHeight, String cellWidth) {
            this(getSizeFromString(cellHeight, DEFAULT_HEIGHT), getSizeFromString(cellWidth, DEFAULT_WIDTH));
        }

        /**
         * Each comma-separated entry is parsed as an int; entries that fail to parse take
         * defaultSize.
         */
        private static Integer[] getSizeFromString(String cellsIntsCSV, Integer defaultSize) {
            ArrayList<Integer> cellWidthInts = UtilList.select(Util.getArrayFromCsv(cellsIntsCSV, ","), (heightString) -> Util.parseInt(heightString, defaultSize));
            return cellWidthInts.toArray(new Integer[cellWidthInts.size()]);
        }

        /**
         * Converts dp to pixels once, using the application context's screen density.
         */
        public NotificationTable(Integer[] cellHeight, Integer[] cellWidth) {
            this.cellHeight = getPixelsFromDps(cellHeight);
            this.cellWidth = getPixelsFromDps(cellWidth);
        }

        public NotificationTable(Integer cellHeight, Integer cellWidth) {
            this(new Integer[]{cellHeight}, new Integer[]{cellWidth});
        }

        /**
         * With no sizes, getCellHeight returns DEFAULT_HEIGHT and getCellWidth measures the
         * content.
         */
        public NotificationTable() {
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public NotificationTable setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        public String getIconCommand() {
            return iconCommand;
        }

        public NotificationTable setIconCommand(String iconCommand) {
            this.iconCommand = iconCommand;
            return this;
        }

        /**
         * Returns Integer.MAX_VALUE when unset, so trimming in getForTable does nothing.
         */
        public Integer getMaxRows() {
            return maxRows != null ? maxRows : Integer.MAX_VALUE;
        }

        public NotificationTable setMaxRows(Integer maxRows) {
            this.maxRows = maxRows;
            return this;
        }

        public Func3<String, Boolean, PendingIntent> getPendingIntentGetter() {
            return pendingIntentGetter;
        }

        public NotificationTable setPendingIntentGetter(Func3<String, Boolean, PendingIntent> pendingIntentGetter) {
            this.pendingIntentGetter = pendingIntentGetter;
            return this;
        }

        /**
         * Maps each dp value to pixels with UtilScreen.dpToPixels.
         */
        private Integer[] getPixelsFromDps(Integer[] cellDp) {
            ArrayList<Integer> cellPixels = UtilList.select(cellDp, (dps) -> UtilScreen.dpToPixels(App.getContext(), dps));
            return cellPixels.toArray(new Integer[cellPixels.size()]);
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public NotificationTable setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Integer getBackgroundColorInt() {
            return Util.parseColor(getBackgroundColor());
        }

        public String getTextColor() {
            return textColor;
        }

        public NotificationTable setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Integer getTextColorInt() {
            return Util.parseColor(getTextColor());
        }

        public NotificationTable addRow(NotificationTableRow row) {
            getRows().add(row);
            return this;
        }

        /**
         * The default is returned as given, without the dp-to-pixel conversion the constructors
         * apply.
         */
        public Integer[] getCellHeight() {
            if (cellHeight == null || cellHeight.length == 0)
                return new Integer[]{DEFAULT_HEIGHT};
            return cellHeight;
        }

        /**
         * With no widths configured, measures all cells and copies the widths of the first row's
         * cells. The result is cached in cellWidth, so later calls skip measuring. A table with no
         * rows falls back to a single width of 50.
         */
        public Integer[] getCellWidth() {
            if (cellWidth == null || cellWidth.length == 0) {
                findAutoSizes(this);
                ArrayList<NotificationTableRow> rows = getRows();
                if (rows.size() > 0) {
                    ArrayList<Integer> cellWidthInts = UtilList.select(rows.get(0).getCells(), (NotificationTableCell::getWidth));
                    this.cellWidth = cellWidthInts.toArray(new Integer[cellWidthInts.size()]);
                }

            }
            if (cellWidth == null || cellWidth.length == 0)
                this.cellWidth = new Integer[]{50};
            return cellWidth;
        }

        /**
         * Lazily creates the list so addRow and getForTable can always append.
         */
        public ArrayList<NotificationTableRow> getRows() {
            if (rows == null)
                rows = new ArrayList<>();
            return rows;
        }

        public NotificationTable setRows(ArrayList<NotificationTableRow> rows) {
            this.rows = rows;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public NotificationTable setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getId() {
            return id;
        }

        public NotificationTable setId(String id) {
            this.id = id;
            return this;
        }

        public String getIcon() {
            return icon;
        }

        public NotificationTable setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public String getSubtext() {
            return subtext;
        }

        public NotificationTable setSubtext(String subtext) {
            this.subtext = subtext;
            return this;
        }

        /**
         * Stores and returns a single Left alignment when none is set.
         */
        public Alignment[] getTextAlignments() {
            if (textAlignments == null || textAlignments.length == 0)
                textAlignments = new Alignment[]{Alignment.Left};
            return textAlignments;
        }

        /**
         * Maps each name to an Alignment via Util.getEnumFromName; a null array clears the
         * alignments, so the getter's Left default applies.
         */
        public NotificationTable setTextAlignments(String[] textAlignments) {
            if (textAlignments == null) {
                this.textAlignments = null;
            } else {
                ArrayList<Alignment> alignmentsInt = UtilList.select(textAlignments, (alignmentString) -> (Alignment) Util.getEnumFromName(alignmentString, Alignment.class));
                this.textAlignments = alignmentsInt.toArray(new Alignment[alignmentsInt.size()]);
            }
            return this;
        }

        public NotificationTable setTextAlignments(Alignment[] textAlignments) {
            this.textAlignments = textAlignments;
            return this;
        }

        public NotificationTable setTextAlignments(Alignment textAlignment) {
            this.textAlignments = new Alignment[]{textAlignment};
            return this;
        }

        public String getExtraText() {
            return extraText;
        }

        public NotificationTable setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }

        public Integer getImageSize() {
            return imageSize;
        }

        public NotificationTable setImageSize(Integer imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public String getTextSize() {
            return textSize;
        }

        public NotificationTable setTextSize(String textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Parses the stored string, falling back to null so no size is applied.
         */
        public Integer getTextSizeInt() {
            return Util.parseInt(getTextSize(), null);
        }

        public Bitmap getIconBitmap() {
            return iconBitmap;
        }

        public NotificationTable setIconBitmap(Bitmap iconBitmap) {
            this.iconBitmap = iconBitmap;
            return this;
        }
    }

    /**
     * showInSmall defaults to false, so a row appears only in the expanded layout unless it is
     * marked.
     */
    public static class NotificationTableRow {
        private ArrayList<NotificationTableCell> cells;

        private boolean showInSmall;

        public ArrayList<NotificationTableCell> getCells() {
            if (cells == null)
                cells = new ArrayList<>();
            return cells;
        }

        public void setCells(ArrayList<NotificationTableCell> cells) {
            this.cells = cells;
        }

        public void addCell(NotificationTableCell cell) {
            getCells().add(cell);
        }

        public void addCell(String text) {
            getCells().add(new NotificationTableCell().setText(text));
        }

        public boolean isShowInSmall() {
            return showInSmall;
        }

        public NotificationTableRow setShowInSmall(boolean showInSmall) {
            this.showInSmall = showInSmall;
            return this;
        }
    }

    public static class NotificationTableCell {
        private String text;
        private String command;

        private Integer height = null;
        private Integer width = null;
        /**
         * Null until the first getImage call decides whether the text is a loadable image.
         */
        private Boolean isImage;

        /**
         * Width the cached bitmap was requested with; a request for another width triggers a
         * reload.
         */
        private Integer gottenWidth = null;

        private Bitmap imageBitmap;

        private Intent intent;
        private NotificationInfoActionType intentActionType;

        public Intent getIntent() {
            return intent;
        }

        public NotificationTableCell setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public NotificationInfoActionType getIntentActionType() {
            return intentActionType;
        }

        public NotificationTableCell setIntentActionType(NotificationInfoActionType intentActionType) {
            this.intentActionType = intentActionType;
            return this;
        }

        public Integer getHeight() {
            return height;
        }

        public NotificationTableCell setHeight(Integer height) {
            this.height = height;
            return this;
        }

        public Integer getWidth() {
            return width;
        }

        public NotificationTableCell setWidth(Integer width) {
            this.width = width;
            return this;
        }

        /**
         * Decides lazily by attempting an unbounded load the first time it is asked.
         */
        private boolean isImage() {
            if (isImage == null)
                getImage(null);
            return isImage;
        }

        /**
         * Reloads when no bitmap is cached or a different width is requested. A cell counts as an
         * image only when its text passes UtilFile.isWebOrFilePath and ImageManager returns a
         * bitmap; a failed load marks it as text. For text cells imageBitmap stays null, so every
         * call re-checks the path and returns null.
         */
        public Bitmap getImage(Integer width) {
            if (imageBitmap == null || gottenWidth != width || gottenWidth != null && !gottenWidth.equals(width)) {
                isImage = UtilFile.isWebOrFilePath(getText());
                if (isImage) {
                    this.gottenWidth = width;
                    imageBitmap = ImageManager.getImage(App.getContext(), text, width, Integer.MAX_VALUE);
                    if (imageBitmap == null)
                        isImage = false;
                }
            }

            return imageBitmap;
        }

        public String getText() {
            return text;
        }

        public NotificationTableCell setText(String text) {
            this.text = text;
            return this;
        }

        public String getCommand() {
            return command;
        }

        public NotificationTableCell setCommand(String command) {
            this.command = command;
            return this;
        }
    }
    //endregion
}
