/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrezo.hermes.mdm;

public class MdmPlaceholder
{
}
