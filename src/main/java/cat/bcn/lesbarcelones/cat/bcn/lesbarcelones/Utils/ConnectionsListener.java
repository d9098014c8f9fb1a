package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

/**
 *
 * Interface to set the asynctask responses
 */
public interface ConnectionsListener {

    /**
     *  Response of the asynctask to allow all activities implement this interface
     */
    public void onCheckResponseOK( long id, String response);

    /*Gestión de la descarga*/
    public void onFileDownloaded();
}
