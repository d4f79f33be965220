/*
 * A background job that refreshes the domain lists. It fetches a JSON document from the given URLs
 * and parses it. It then sorts the media URLs and builds and sorts the general and resource domain
 * maps. Finally it replaces everything in DomainManager at once and saves the sorted result to the
 * cache. Each stage is a separate task object called in a fixed order, and every intermediate
 * result is logged as JSON. An empty fetch or a null parse ends the run with the current domains
 * left as they are. Any exception goes to the crash reporter instead of escaping the thread.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import cn.com.torrovo.util.GsonUtil;
import cn.com.torrovo.util.domain.DomainManager;
import cn.com.torrovo.util.domain.data.DomainBean;
import cn.com.torrovo.util.domain.data.SortedDomainBean;

import java.util.List;
import java.util.Map;

public final class DomainUpdateTask implements Runnable {
   public final List<String> domainUrls;

   public DomainUpdateTask(List<String> domainUrls) {
      this.domainUrls = domainUrls;
   }

   @Override
   public void run() {
      try {
         DomainManager manager = DomainManager.INSTANCE;
         LogUtil.print("DomainManager", "================== Thread:" + Thread.currentThread().getName() + " start UpdateDomain ======================", false, Log.INFO, null);
         GsonUtil gson = GsonUtil.INSTANCE;
         String domainsJson = (new FetchDomainsTask(this.domainUrls)).fetch();
         // TextUtils.isEmpty is true for both null and "", so a failed or blank fetch only logs
         // and stops here.
         if (TextUtils.isEmpty(domainsJson)) {
            StringBuilder fetchLog = new StringBuilder();
            fetchLog.append("Thread:");
            fetchLog.append(Thread.currentThread().getName());
            fetchLog.append(" FetchDomainsTask:");
            fetchLog.append(domainsJson);
            LogUtil.print("DomainManager", fetchLog.toString(), false, Log.INFO, null);
         } else {
            DomainBean bean = (new ParseDomainsTask(domainsJson)).parseDomains();
            // A null parse result also ends the run without replacing anything.
            if (bean == null) {
               LogUtil.print("DomainManager", "UpdateAllDomainsRunnable parseDomainsTask.parseDomains() is null", false, Log.INFO, null);
            } else {
               List mediaUrls = (new SortMediaDomainsTask(bean.getMediaUrls())).sort();
               StringBuilder mediaLog = new StringBuilder();
               mediaLog.append("SortMediaDomainsTask mediaUrls = ");
               mediaLog.append(gson.toJson(mediaUrls));
               LogUtil.print("DomainManager", mediaLog.toString(), false, Log.INFO, null);
               Map domainMap = (new ProcessDomainsTask(bean.getData())).process();
               Map resourceDomainMap = (new ProcessResourceDomainsTask(bean.getResourceData())).process();
               StringBuilder mapLog = new StringBuilder();
               mapLog.append("ProcessDomainsTask domainMap = ");
               mapLog.append(gson.toJson(domainMap));
               LogUtil.print("DomainManager", mapLog.toString(), false, Log.INFO, null);
               mapLog = new StringBuilder();
               mapLog.append("ProcessDomainsTask resourceDataDomainMap = ");
               mapLog.append(gson.toJson(resourceDomainMap));
               LogUtil.print("DomainManager", mapLog.toString(), false, Log.INFO, null);
               (new SortDomainsTask(domainMap)).sort();
               (new SortDomainsTask(resourceDomainMap)).sort();
               // The current wall-clock time is stored beside the refresh interval as the time of
               // this update, and the media list goes through ListUtil.toMutableList.
               SortedDomainBean sortedBean = new SortedDomainBean(bean.getRefreshInterval(), System.currentTimeMillis(), ListUtil.toMutableList(mediaUrls), bean.getEnable(), domainMap, resourceDomainMap);
               manager.replaceAllDomains(sortedBean);
               // What gets cached is what DomainManager reports after the replace, not the bean
               // built here.
               String sortedJson = gson.toJson(manager.getSortedDomains());
               DomainCache.instance.save(sortedJson);
               StringBuilder sortedLog = new StringBuilder();
               sortedLog.append("本次排序后的域名信息：");
               sortedLog.append(sortedJson);
               LogUtil.print("DomainManager", sortedLog.toString(), false, Log.INFO, null);
            }
         }
      } catch (Exception e) {
         // Only the thread name and the original message reach the crash reporter; the new
         // Exception is built from that text alone and carries no cause.
         StringBuilder errorMessage = new StringBuilder();
         errorMessage.append("Thread:");
         errorMessage.append(Thread.currentThread().getName());
         errorMessage.append(" domain UpdateDomainsRunnable:");
         errorMessage.append(e.getMessage());
         CrashReporter.recordException(new Exception(errorMessage.toString()));
      }

   }
}
