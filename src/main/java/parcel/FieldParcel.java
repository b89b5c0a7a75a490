/*
 * Stores fields in a Parcel as records, each with a header of a size int and a key int followed by
 * the field's data; the size counts from the start of the header. writeField reserves the header
 * with a zero size and remembers where it is, and the next writeField first calls closeField to
 * fill in the real size. seekField walks forward from readOffset header by header, skipping by
 * each size, until it finds the key, passes it or reaches endOffset. duplicate starts a nested
 * instance at the current position that shares the caches.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import app.util.AppHelper;

import java.lang.reflect.Method;

public class FieldParcel extends ParcelBase{
	public final Parcel parcel;
	public final int startOffset;
	public final int endOffset;
	public int readOffset;
	public int currentKey;
	public int currentField;
	public final String indent;
	/**
	 * Maps each written key to the position of its header, which closeField uses to go back and
	 * patch the size.
	 */
	public final SparseIntArray positions=new SparseIntArray();

	public FieldParcel(Parcel p){
		this(p,p.dataPosition(),p.dataSize(),"",new ArrayMap<>(),new ArrayMap<>(),new ArrayMap<>());
	}
	public FieldParcel(Parcel p,int startOffset,int endOffset,String indent
	,ArrayMap<String,Method> readCache
	,ArrayMap<String,Method> writeCache
	,ArrayMap<String,Class> classCache){
		super(readCache,writeCache,classCache);
		parcel=p;
		this.startOffset=startOffset;
		this.endOffset=endOffset;
		readOffset=startOffset;
		this.indent=indent;
		// A value of -1 means no field is open or read yet, and closeField does nothing while
		// currentField is below zero.
		currentField=-1;currentKey=-1;
	}

	// Walks the field headers (size, key) until the key is found or passed
	@Override
	public boolean seekField(int key){
		while(readOffset<endOffset){
			if(currentKey==key)return true;
			if(String.valueOf(currentKey).compareTo(String.valueOf(key))>0)return false;
			parcel.setDataPosition(readOffset);
			int size=parcel.readInt();
			currentKey=parcel.readInt();
			// For example, a header at 100 with size 20 moves readOffset to 120, where the next
			// header starts.
			readOffset+=size;
		}
		return currentKey==key;
	}
	@Override
	public void writeField(int key){
		closeField();
		currentField=key;
		positions.put(key,parcel.dataPosition());
		parcel.writeInt(0);
		parcel.writeInt(key);
	}
	@Override
	public ParcelBase duplicate(){
		return new FieldParcel(
		parcel,parcel.dataPosition()
		,readOffset==startOffset?endOffset:readOffset
		,AppHelper.appendPair(new StringBuilder(),indent,"  ")
		,readCache,writeCache,classCache);
	}
	// Writes the size of the open field into its header
	@Override
	public void closeField(){
		if(currentField>=0){
			int start=positions.get(currentField);
			int finish=parcel.dataPosition();
			parcel.setDataPosition(start);
			// The size includes the 8-byte header: a header at 40 with the data ending at 60 gets
			// 20.
			parcel.writeInt(finish-start);
			parcel.setDataPosition(finish);
		}
	}

}
