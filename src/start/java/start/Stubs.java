package start;

import com.jalsafen.perkserver.PerkServerStub;
import com.nornelin.notificationservice.NotificationServiceStub;

import java.io.IOException;
import java.net.URI;

/**
 * Starts the two server stand-ins in this process, on the ports of the addresses that the app is
 * given ("notification.service.url", "perk.api.domain").
 */
public class Stubs {

	public static NotificationServiceStub notificationService;
	public static PerkServerStub perkServer;

	public static synchronized void start() throws IOException {
		if (notificationService == null) {
			notificationService = new NotificationServiceStub(port("notification.service.url"),
					NotificationServiceStub.DATA_FILE);
		}
		if (perkServer == null) {
			perkServer = new PerkServerStub(port("perk.api.domain"), PerkServerStub.DATA_FILE);
		}
	}

	static int port(String property) {
		return URI.create(System.getProperty(property)).getPort();
	}
}
