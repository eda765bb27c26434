/*
 * Mutable holder for one vehicle's oil data, or only a brand.
 */
package doug.nasc.placas;

public class OilRecord {
	public int recordId;
	public String brand;
	public String model;
	public String engine;
	public String capacity;
	public String product;
	public OilRecord () { }
 
  }
