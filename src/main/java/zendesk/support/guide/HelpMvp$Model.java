/*
 * Declares the data requests for listing help content: articles filtered by categories, sections
 * and labels, or the articles of one section.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {

    void getArticles(List<Long> categoryIds,
                     List<Long> sectionIds,
                     String[] labelNames,
                     ZendeskCallback<List<HelpItem>> serviceCallback);

    /**
     * Narrower than getArticles: delivers ArticleItem lists rather than HelpItem lists, through
     * serviceCallback.
     */
    void getArticlesForSection(SectionItem section,
                               String[] labelNames,
                               ZendeskCallback<List<ArticleItem>> serviceCallback);
}
