/*
 * Static helpers that wrap string concatenation, StringBuilder appends and debug logging, plus
 * addErrorEntry, which appends a new ErrorEntry to a raw list. In the format methods and
 * buildQuad, the int h is only the builder's initial capacity and never appears in the output.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;

import app.gps.ErrorEntry;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AppHelper{
	/**
	 * String.valueOf turns null into "null", so a null string counts as length 4 plus the offset.
	 */
	public static int lengthPlusOffset(String string,int offset){return String.valueOf(string).length()+offset;}
	public static String concatPair(String a,String b){return a+b;}
	public static String concatTriple(String a,String b,String c){return a+b+c;}
	/**
	 * Appends to the given builder, so any earlier content is part of the result: a builder
	 * holding "x" with "a" and "b" returns "xab".
	 */
	public static String appendPair(StringBuilder b,String a,String c){return b.append(a).append(c).toString();}
	public static String appendParserPosition(XmlPullParser p,StringBuilder b,String m){
		return b.append(p.getPositionDescription()).append(m).toString();
	}
	public static StringBuilder buildQuad(int h,String a,String b,String c,String d){
		return new StringBuilder(h).append(a).append(b).append(c).append(d);
	}
	public static StringBuilder startBuilder(String a){
		return new StringBuilder().append(a);
	}
	/**
	 * The list is raw, so any ArrayList is accepted, and the entry goes at its end.
	 */
	public static void addErrorEntry(int code,String message,ArrayList l){
		l.add(new ErrorEntry(code,message));
	}
	public static void logFragmentTo(StringBuilder b,Fragment f,String tag){
		b.append(f);
		Log.d(tag,b.toString());
	}
	public static String formatIntAndString(int h,String a,int b){
		return new StringBuilder(h).append(a).append(b).toString();
	}
	public static String formatMixedFields(int h,String a,int b,String c,int d){
		return new StringBuilder(h).append(a).append(b).append(c).append(d).toString();
	}
	public static String formatTwoStrings(int h,String a,String b){
		return new StringBuilder(h).append(a).append(b).toString();
	}
	public static String formatThreeStrings(int h,String a,String b,String c){
		return new StringBuilder(h).append(a).append(b).append(c).toString();
	}
	public static String concatStringInt(String a,int b){ return a+b; }
	public static String concatFragment(String a,Fragment f,String m){ return a+f+m; }
}
