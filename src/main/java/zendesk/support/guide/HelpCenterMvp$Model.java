/*
 * Declares the data requests a help-center screen needs: filtered article search and fetching
 * help-center settings.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {

    /**
     * Void return, so the matching articles reach the caller only through serviceCallback.
     */
    void search(List<Long> categoryIds,
                List<Long> sectionIds,
                String query,
                String[] labelNames,
                ZendeskCallback<List<SearchArticle>> serviceCallback);

    void getSettings(ZendeskCallback<HelpCenterSettings> serviceCallback);
}
