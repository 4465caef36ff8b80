/*
 * Lazily created singleton retriever with one type, Gold, of 25 images under id 3 and file prefix
 * name_. getNameIconUri builds a Gold URI for any index without loading it, e.g. index 4 ends in
 * f=name_04.
 */
package com.talsano.android.prophetname.image;

public class NameImages extends ImageRetriever {
	public static final int GOLD = 1;
	
	private static NameImages _instance;

	public synchronized static NameImages getInstance() {
		if(_instance == null){
			_instance = new NameImages();
		}
		return _instance;
	}

	private NameImages() {
		super(3, 25, "name_");

		addTypeDir(GOLD, "Gold");
	}
	
	public String getNameIconUri(int index) {
		return makeUri("Gold", index);
	}
}
