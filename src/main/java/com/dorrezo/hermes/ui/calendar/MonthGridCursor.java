/*
 * Tracks a selected row and column in a month grid of up to six rows and seven columns, on top of
 * the month arithmetic in MonthGridBase. Moves by week or by day change row and column, and when
 * the target cell fails isValid the grid switches to the adjacent month and the cursor is placed
 * on a valid cell there. Each move returns whether the month changed.
 */
package com.dorrezo.hermes.ui.calendar;

/**
 * Provides the ability to navigate the elements of a grid.
 */
public class MonthGridCursor extends MonthGridBase {

    private int row;
    private int column;

    public MonthGridCursor(int year, int month, int day, int firstDayOfWeek) {
        super(year, month, firstDayOfWeek);
        row = rowOf(day);
        column = columnOf(day);
    }

    public void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getDayOfMonth() {
        return dayAt(row, column);
    }

    public int getMoveDirection() {
        // A cell that fails isValid in row 0 belongs before this month and gives -1; one in any
        // other row gives 1.
        if (isValid(row, column)) return 0;
        return row == 0 ? -1 : 1;
    }

    public boolean isAt(int row, int column) {
        return this.row == row && this.column == column;
    }

    public boolean previous() {
        boolean monthMoved;
        if (isValid(row - 1, column)) {
            row--;
            monthMoved = false;
        } else {
            previousMonth();

            // After going back a month, the cursor keeps its column and moves up from row 5 to the
            // lowest valid cell in it.
            row = 5;
            while (!isValid(row, column)) row--;
            monthMoved = true;
        }
        return monthMoved;
    }

    public boolean next() {
        boolean monthMoved = false;
        if (isValid(row + 1, column)) {
            row++;
        } else {
            nextMonth();

            row = 0;
            while (!isValid(row, column)) row++;
            monthMoved = true;
        }
        return monthMoved;
    }

    public boolean previousDay() {
        // From column 0 the cursor wraps to column 6 of the row above; from row 0 that is row -1,
        // which fails isValid and moves to the previous month.
        if (column == 0) {
            row--;
            column = 6;
        } else {
            column--;
        }

        boolean monthMoved;
        if (isValid(row, column)) {
            monthMoved = false;
        } else {
            previousMonth();

            // On a month change the cursor goes to the month's last day, its row and column taken
            // from lastDayIndex.
            int index = lastDayIndex();
            row = rowOf(index);
            column = columnOf(index);
            monthMoved = true;
        }
        return monthMoved;
    }

    public boolean nextDay() {
        boolean monthMoved = false;
        if (column == 6) {
            // From column 6 the cursor wraps to column 0 of the next row, which may fail isValid.
            row++;
            column = 0;
        } else {
            column++;
        }

        if (!isValid(row, column)) {
            nextMonth();
            row = 0;
            column = 0;
            while (!isValid(row, column)) column++;
            monthMoved = true;
        }
        return monthMoved;
    }
}
