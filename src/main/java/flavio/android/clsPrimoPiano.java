/*
 * Holds one record in ten public, mutable fields that the constructor fills in a single call, with
 * no other behavior, so callers read and change fields directly.
 */
package flavio.android;

public class clsPrimoPiano
{
	public int id;
	public String data;
	public String dove;
	public String titolo;
	public String sottotitolo;
	public String testo;
	public String urlimg;
	public String urlapprof;
	public String linkpage;
	public String idorderby;

	/**
	 * Stores each argument unchecked in its same-named field, so null strings stay null.
	 */
	public clsPrimoPiano(int id, String data, String dove, String titolo,
			String sottotitolo, String testo, String urlimg, String urlapprof,
			String linkpage, String idorderby)
	{
		super();
		this.id = id;
		this.data = data;
		this.dove = dove;
		this.titolo = titolo;
		this.sottotitolo = sottotitolo;
		this.testo = testo;
		this.urlimg = urlimg;
		this.urlapprof = urlapprof;
		this.linkpage = linkpage;
		this.idorderby = idorderby;
	}
	
}
