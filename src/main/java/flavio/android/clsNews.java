/*
 * Holds one news item as public fields that NewsAdapter reads directly. The constructor assigns
 * each argument to its field in declaration order, overwriting the defaults.
 */
package flavio.android;

public class clsNews {
	public int id = 0;
	public String data = "";
	/**
	 * NewsAdapter checks this against "" to decide whether the row line shows the place.
	 */
	public String dove = "";
	public String titolo = "";
	public String sottotitolo = "";
	public String testo = "";
	public String linkpage = "";
	public String idorderby = "";
	
	public clsNews(int idint, String datastr, String dovestr, String titolostr, String sottotitolostr, String testostr, String linkpagestr, String idorderbystr)
	{
		id = idint;
		data = datastr;
		dove = dovestr;
		titolo = titolostr;
		sottotitolo = sottotitolostr;
		testo = testostr;
		linkpage = linkpagestr;
		idorderby = idorderbystr;
	}
	
} // end file
