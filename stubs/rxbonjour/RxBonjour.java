/*
 * Stand-in replacement written for this project for the rxbonjour library the app calls (that
 * library is not served here). Discovery is done by jmdns: JmDNS is created on the phone's Wi-Fi
 * IPv4 address when this machine has it, else on 127.0.0.1, off the subscribing thread; a service
 * of the type is reported ADDED once resolved (with its IPv4 address and TXT record) and REMOVED
 * when it goes; events arrive on a background thread. Unsubscribing closes the JmDNS instance.
 */
package rxbonjour;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;
import rxbonjour.model.BonjourEvent;
import rxbonjour.model.BonjourService;

public final class RxBonjour {

    private static final long RESOLVE_MS = 6000;
    private static final long SETTLE_MS = 200;

    private RxBonjour() {
    }

    public static Observable<BonjourEvent> newDiscovery(final Context context, String type) {
        final String dnsType = type.endsWith(".local.") ? type : type + ".local.";

        return Observable.create(new Observable.OnSubscribe<BonjourEvent>() {
            @Override
            public void call(final Subscriber<? super BonjourEvent> subscriber) {
                final JmDNS jmdns;
                try {
                    jmdns = JmDNS.create(localAddress(context));
                } catch (IOException e) {
                    subscriber.onError(e);
                    return;
                }

                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // Closing blocks for a while, and unsubscribing may happen on the main thread
                        final Scheduler.Worker closer = Schedulers.io().createWorker();
                        closer.schedule(new Action0() {
                            @Override
                            public void call() {
                                try {
                                    jmdns.close();
                                } catch (IOException e) {
                                    // nothing left to do with it
                                } finally {
                                    closer.unsubscribe();
                                }
                            }
                        });
                    }
                }));

                // All events are emitted from this one worker, so they reach the subscriber in turn
                final Scheduler.Worker worker = Schedulers.io().createWorker();
                subscriber.add(worker);

                jmdns.addServiceListener(dnsType, new ServiceListener() {
                    @Override
                    public void serviceAdded(final ServiceEvent event) {
                        worker.schedule(new Action0() {
                            @Override
                            public void call() {
                                // Blocks until jmdns has the service's host, port and address
                                final ServiceInfo info = jmdns.getServiceInfo(
                                        event.getType(), event.getName(), RESOLVE_MS);
                                if (info == null)
                                    return;
                                // jmdns may call a service resolved before its TXT record is read
                                // (in the same answer); the info it returned takes it in meanwhile
                                worker.schedule(new Action0() {
                                    @Override
                                    public void call() {
                                        if (!subscriber.isUnsubscribed() && info.getInet4Addresses().length > 0)
                                            subscriber.onNext(new BonjourEvent(BonjourEvent.Type.ADDED,
                                                    new BonjourService(info)));
                                    }
                                }, SETTLE_MS, TimeUnit.MILLISECONDS);
                            }
                        });
                    }

                    @Override
                    public void serviceRemoved(final ServiceEvent event) {
                        worker.schedule(new Action0() {
                            @Override
                            public void call() {
                                if (!subscriber.isUnsubscribed())
                                    subscriber.onNext(new BonjourEvent(BonjourEvent.Type.REMOVED,
                                            new BonjourService(event.getInfo())));
                            }
                        });
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        // resolution is asked for and awaited in serviceAdded
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    // The Wi-Fi IPv4 address if this machine has it, else 127.0.0.1
    private static InetAddress localAddress(Context context) throws IOException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            InetAddress address = InetAddress.getByAddress(new byte[]{
                    (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            if (NetworkInterface.getByInetAddress(address) != null)
                return address;
        }
        return InetAddress.getByName("127.0.0.1");
    }
}
