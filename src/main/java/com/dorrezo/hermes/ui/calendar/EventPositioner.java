/*
 * Places timed calendar events as rectangles in a day-view grid and tests them against a region or
 * a touch point. Callers first set padding, hour spacing, minimum height and hour height.
 * layoutInDay then writes left, top, right and bottom into the event, and overlaps and distanceTo
 * read those back.
 */
package com.dorrezo.hermes.ui.calendar;

import android.graphics.Rect;

public class EventPositioner {
  private int padding = 0;
  private float minHeight;
  private float pixelsPerMinute;
  private float hourSpacing;

  void setPadding(int padding) {
    this.padding = padding;
  }

  void setHourSpacing(float points) {
    hourSpacing = points;
  }

  void setMinHeight(float points) {
    this.minHeight = points;
  }

  void setHourHeight(float points) {
    // Stored per minute, so 60 points per hour gives 1 pixel per minute.
    pixelsPerMinute = points / 60f;
  }

  // Computes the event's rectangle within the given day column; returns false when the event is
  // all-day or does not fall on that day.
  boolean layoutInDay(int day, int left, int top, int width, CalendarEvent event) {
    if (event.allDay) {
      return false;
    }

    final float pixPerMinute = this.pixelsPerMinute;
    final int startDay = event.startDay;
    final int endDay = event.endDay;

    if (day < startDay || day > endDay) {
      return false;
    }

    int start = event.startMinute;
    int end = event.endMinute;
    // An event spanning several days is clipped to this day. If it starts on an earlier day it
    // begins at minute 0, and if it ends on a later day it runs to minute 1440.
    if (startDay < day) start = 0;
    if (endDay > day) end = 24 * 60;

    final int column = event.getColumn();
    final int columns = event.getMaxColumns();
    final int startHour = start / 60;
    int endHour = end / 60;
    // An end exactly on the hour counts one fewer hour gap. For example, end 600 gives endHour 9,
    // so the bottom adds nine spacings, not ten.
    if (endHour * 60 == end) {
      endHour--;
    }

    event.top = top;
    event.top += (int) (start * pixPerMinute);
    event.top += startHour * hourSpacing;

    event.bottom = top;
    event.bottom += (int) (end * pixPerMinute);
    event.bottom += endHour * hourSpacing;

    // Short events are stretched so they are never drawn shorter than minHeight.
    if (event.bottom < event.top + minHeight) event.bottom = event.top + minHeight;

    // Events sharing a time split the inner width into equal tiles. For example, width 300,
    // padding 10 and 2 columns give tiles of 140, and column 1 starts at left + 150.
    final float tileWidth = (width - (2 * padding)) / (float) columns;
    event.left = left + padding + column * tileWidth;
    event.right = event.left + tileWidth;
    return true;
  }

  boolean overlaps(CalendarEvent event, Rect rect) {
    // The right and bottom tests use >=, so an event whose edge only touches the region's left or
    // top edge still counts as overlapping.
    return event.left < rect.right && event.right >= rect.left && event.top < rect.bottom
        && event.bottom >= rect.top;
  }

  // Distance from the point to the event's rectangle; zero when the point lies inside it.
  float distanceTo(float x, float y, CalendarEvent event) {
    final float evLeft = event.left;
    final float evRight = event.right;
    final float evTop = event.top;
    final float evBottom = event.bottom;

    // Inside the event's horizontal span the distance is vertical only. Outside it, the horizontal
    // gap is combined with any vertical gap by Pythagoras: 3 to the right and 4 above gives 5.
    float dist;
    if (x >= evLeft) {
      if (x <= evRight) {
        if (y >= evTop) {
          if (y <= evBottom) {
            dist = 0;
          } else {
            dist = y - evBottom;
          }
        } else {
          dist = evTop - y;
        }
      } else {
        dist = x - evRight;
        if (y < evTop) {
          dist =
              (float) Math.sqrt(dist * dist + (evTop - y) * (evTop - y));
        } else if (y > evBottom) {
          dist =
              (float) Math.sqrt(dist * dist + (y - evBottom) * (y - evBottom));
        }
      }
    } else {
      dist = evLeft - x;
      if (y < evTop) {
        dist = (float) Math.sqrt(
            dist * dist + (evTop - y) * (evTop - y));
      } else if (y > evBottom) {
        dist = (float) Math.sqrt(dist * dist + (y - evBottom)
            * (y - evBottom));
      }
    }
    return dist;
  }
}
