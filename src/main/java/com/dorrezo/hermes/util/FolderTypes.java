/*
 * Sorts integer folder kinds into mail, calendar, contact, notes, task, journal and reminder
 * groups, plus a single primary kind, 1. The groups overlap. Kind 1 is primary, mail and contact,
 * and every calendar, notes, task and journal kind is also a contact kind. Callers such as
 * ProviderUtils.kindToType therefore depend on the order in which they test the groups. Kinds
 * outside every list, such as 0, return false from each method.
 */
package com.dorrezo.hermes.util;

public final class FolderTypes {

    /**
     * Kind 1 also passes isMailKind and isContactKind.
     */
    public static boolean isPrimaryKind(int kind) {
        return 1 == kind;
    }

    public static boolean isMailKind(int kind) {
        boolean result;
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isCalendarKind(int kind) {
        boolean result;
        switch (kind) {
            case 9:
            case 14: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Covers mail kinds 1, 2, 4, 5 and 12 (but not 3 or 6) and every calendar, notes, task and
     * journal kind. It does not cover reminder kinds 11 and 16.
     */
    public static boolean isContactKind(int kind) {
        boolean result;
        switch (kind) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isNotesKind(int kind) {
        boolean result;
        switch (kind) {
            case 8:
            case 13: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isTaskKind(int kind) {
        boolean result;
        switch (kind) {
            case 7:
            case 15: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isJournalKind(int kind) {
        boolean result;
        switch (kind) {
            case 10:
            case 17: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Reminder kinds 11 and 16 belong to no other group.
     */
    public static boolean isReminderKind(int kind) {
        boolean result;
        switch (kind) {
            case 11:
            case 16: {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

}
