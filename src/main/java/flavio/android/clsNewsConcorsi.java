/*
 * Holds one recruitment notice as public fields that NewsConcorsiAdapter reads directly. The
 * constructor copies each argument into the field at the same position, replacing the "" and 0
 * defaults.
 */
package flavio.android;

public class clsNewsConcorsi {
	public int id = 0;
	/**
	 * Shown together with datafine as the "Dal … - Al …" date range.
	 */
	public String dataini = "";
	public String datafine = "";
	/**
	 * Left out of the row line when equal to "".
	 */
	public String dove = "";
	public String titolo = "";
	public String forzaarmata = "";
	public String testo = "";
	public String reclutamento = "";
	public String linkpage = "";
	public String webid = "";
	public String idorderby = "";
	
	public clsNewsConcorsi(int idint, String datainistr, String datafinestr, String dovestr, String titolostr, String forzaarmatastr, String testostr, String reclutamentostr, String linkpagestr, String webidstr, String idorderbystr)
	{
		id = idint;
		dataini = datainistr;
		datafine = datafinestr;
		dove = dovestr;
		titolo = titolostr;
		forzaarmata = forzaarmatastr;
		testo = testostr;
		reclutamento = reclutamentostr;
		linkpage = linkpagestr;
		webid = webidstr;
		idorderby = idorderbystr;
	}
	
} // end file
