package threads;

import android.os.AsyncTask;

import debug.RmDebug;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class  RasThreadsManager {

	private static RasThreadsManager rasThreadsInstance;

    int corePoolSize     = 60;
    int maximumPoolSize  = 80;
    int keepAliveTime    = 10;

	protected RasThreadsManager() {

	}

	/**
	 * Lazily creates the shared manager; later calls return the same instance and pool.
	 */
	public static RasThreadsManager getInstance() {
		if (rasThreadsInstance == null) {
			rasThreadsInstance = new RasThreadsManager();
		}
		return rasThreadsInstance;
	}

    public ArrayList<AsyncTask> rasThreads = new ArrayList<AsyncTask>();

    /**
     *
     *  Agrega un hilo a la coleccion de hilos
     *  ras para realizar la peticion con parametro
     *  de tipo Integer
     *
     *  @param connection, hilo que implementa
     *  				   AsyncTask
     *
     *  @param url, parametros que recibe la tarea
     *
     */
	public void executeRasThread(AsyncTask connection, Integer... url) {
		// Added to rasThreads only after executeOnExecutor returns, so a task that fails to start
		// is never recorded.
		connection.executeOnExecutor(this.getInstance().getThreadExecutor(), url);
		rasThreads.add(connection);
        RmDebug.Log("MINOR8 RasThreads",  "Se ha agregado un hilo a RasThread" + url);
    }

    /**
     *
     *  Agrega un hilo a la coleccion de hilos
     *  ras para realizar la peticion con parametro
     *  de tipo String, si no esta ya en ejecucion
     *
     *  @param connection, hilo que implementa
     *  				   AsyncTask
     *
     *  @param url, parametros que recibe la tarea
     *
     */
	public void executeRasThreadWithStringType(AsyncTask connection, String... url) {

		try {
			// A finished task also passes this check; executeOnExecutor then throws and the catch
			// leaves the list unchanged.
			if (connection.getStatus() != AsyncTask.Status.RUNNING) {
				connection.executeOnExecutor(this.getInstance().getThreadExecutor(), url);
				rasThreads.add(connection);
			}
            RmDebug.Log("RasThreads", "Se ha agregado un hilo a RasThread");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    Executor threadPoolExecutor;

    // Crea el pool de hilos la primera vez que se necesita
    private Executor getThreadExecutor() {
        if(threadPoolExecutor == null) {
            // Up to 160 tasks fit: 80 threads running plus 80 queued, and the next one is
            // rejected. Threads beyond the 60 core ones end after 10 idle seconds.
            LinkedBlockingQueue<Runnable> linkedQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

            threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, linkedQueue);
        }
        return threadPoolExecutor;

    }

}
