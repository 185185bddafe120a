/*
 * Orders ContentValues by their integer begin value, in ascending order. Both arguments must be
 * ContentValues that hold begin, or the cast or the unboxing throws. For begin 540 against 600 it
 * returns -1, and equal values return 0.
 */
package com.dorrezo.hermes.mdm;

import android.content.ContentValues;

import java.util.Comparator;

//Profile 의 StartTime을 기준으로 소팅한다
final class ProfileTimeComparator implements Comparator
{
	final ProfileDataHandler profile;
	
	ProfileTimeComparator(ProfileDataHandler profile)
	{
		this.profile = profile;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareBegin( (ContentValues)lhs, (ContentValues)rhs );
	}
	
	public int compareBegin(ContentValues lhs, ContentValues rhs) {
		int result = 0;
		
		if( lhs.getAsInteger("begin") > rhs.getAsInteger("begin") ) {
			result = 1;
		}
		else if( lhs.getAsInteger("begin") < rhs.getAsInteger("begin") ) {
			result = -1;
		}
		
		return result;
	} 

}
