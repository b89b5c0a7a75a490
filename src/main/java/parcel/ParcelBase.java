package parcel;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A parcel of numbered fields. The caches are handed on to each duplicate.
 */
public abstract class ParcelBase {
	public final ArrayMap<String,Method> readCache;
	public final ArrayMap<String,Method> writeCache;
	public final ArrayMap<String,Class> classCache;

	public ParcelBase(ArrayMap<String,Method> readCache,ArrayMap<String,Method> writeCache,ArrayMap<String,Class> classCache){
		this.readCache=readCache;
		this.writeCache=writeCache;
		this.classCache=classCache;
	}

	// Moves to the field with this key; false when it is not there
	public abstract boolean seekField(int key);
	// Starts a field with this key
	public abstract void writeField(int key);
	// A parcel that goes on from the current position
	public abstract ParcelBase duplicate();
	// Ends the open field
	public abstract void closeField();
}
