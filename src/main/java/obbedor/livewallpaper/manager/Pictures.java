/*
 * Holds two drawable id arrays, both empty here.
 */
package obbedor.livewallpaper.manager;

public class Pictures {

	//Pictures
	 public int drawable_ids[] = {};
	 
	//Pictures alternatives
	 public int drawable_alt_ids[] = {};
     
	 public Pictures() {}
	 
}
