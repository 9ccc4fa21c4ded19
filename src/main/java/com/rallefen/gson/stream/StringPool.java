/*
 * Reuses one String per slot for short runs of chars. A 1024-slot table is indexed by a mixed form
 * of the caller's hash, and each slot keeps only the last string stored there. A colliding or
 * differing string overwrites that slot.
 */
package com.rallefen.gson.stream;

final class StringPool
{
    private static final int MAX_LENGTH = 20;
    
    private final String[] pool;
    
    StringPool()
    {
        this.pool = new String[1024];
    }
    
    public String get(final char[] chars, final int start, final int length, final int hashCode)
    {
        // Strings over 20 chars are always built fresh and never stored.
        if (length > 20)
        {
            return new String(chars, start, length);
        }
        final int hash = hashCode >>> 20 ^ hashCode >>> 12 ^ hashCode;
        // The + binds before &, so the mask is 1023. For example, hashCode 4096 gives hash 4097,
        // then 4385, then slot 289.
        final int index = (hash ^ hash >>> 7 ^ hash >>> 4) & -1 + this.pool.length;
        final String cached = this.pool[index];
        // Chars are compared one by one, so a wrong or colliding hash costs only a cache miss,
        // never a wrong string.
        if (cached != null && cached.length() == length)
        {
            for (int i = 0; i < length; ++i)
            {
                if (cached.charAt(i) != chars[start + i])
                {
                    final String replaced = new String(chars, start, length);
                    this.pool[index] = replaced;
                    return replaced;
                }
            }
        }
        else
        {
            final String created = new String(chars, start, length);
            this.pool[index] = created;
            return created;
        }
        return cached;
    }
}
