/*
 * Checked wrapper made only through wrap; runWithRetry unwraps it to its cause.
 */
package app.transfer3;

public class TransferException extends Exception{	
	private TransferException(Throwable tr){
		super(tr);
	}
	
	public static TransferException wrap(Throwable tr){
		return new TransferException(tr);
	}
}
