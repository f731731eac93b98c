package org.sonatype.nexus.repository.view.matchers.token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's token parser. A pattern is literal text with tokens: {name} matches one
 * path segment, {name:regex} matches that regex.
 */
public class TokenParser
{
  private static final Pattern TOKEN = Pattern.compile("\\{(\\w+)(?::([^}]+))?}");

  private final List<String> names = new ArrayList<>();

  private final Pattern pattern;

  public TokenParser(final String template) {
    StringBuilder regex = new StringBuilder();
    Matcher token = TOKEN.matcher(template);
    int literalStart = 0;
    while (token.find()) {
      regex.append(Pattern.quote(template.substring(literalStart, token.start())))
          .append("(?<t").append(names.size()).append('>')
          .append(token.group(2) == null ? "[^/]+" : token.group(2)).append(')');
      names.add(token.group(1));
      literalStart = token.end();
    }
    pattern = Pattern.compile(regex.append(Pattern.quote(template.substring(literalStart))).toString());
  }

  /**
   * The token values when the whole path matches, else null.
   */
  public Map<String, String> parse(final String path) {
    Matcher matcher = pattern.matcher(path);
    if (!matcher.matches()) {
      return null;
    }
    Map<String, String> tokens = new HashMap<>();
    for (int i = 0; i < names.size(); i++) {
      tokens.put(names.get(i), matcher.group("t" + i));
    }
    return tokens;
  }
}
