/*
 * Holds one operations news item as public fields that NewsOMAdapter reads directly. The
 * constructor copies its arguments in declaration order, replacing the defaults.
 */
package flavio.android;

public class clsNewsOM {
	public int id = 0;
	public String data = "";
	public String dove = "";
	public String titolo = "";
	public String sottotitolo = "";
	public String testo = "";
	/**
	 * May hold several URLs separated by commas. NewsOMAdapter shows only the first, and an empty
	 * value selects the "not available" image.
	 */
	public String urlimg = "";
	public String urlapprof = "";
	public String linkpage = "";
	public String webid = "";
	public String idorderby = "";
	
	public clsNewsOM(int idint, String datastr, String dovestr, String titolostr, String sottotitolostr, String testostr, String urlimgstr, String urlapprofstr, String linkpagestr, String webidstr, String idorderbystr)
	{
		id = idint;
		data = datastr;
		dove = dovestr;
		titolo = titolostr;
		sottotitolo = sottotitolostr;
		testo = testostr;
		urlimg = urlimgstr;
		urlapprof = urlapprofstr;
		linkpage = linkpagestr;
		webid = webidstr;
		idorderby = idorderbystr;
	}
	
} // end file
