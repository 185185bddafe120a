/*
 * Class with no fields or methods.
 */
package com.dorrezo.hermes.dashboard.listview;

class EmptyMarker {

}
